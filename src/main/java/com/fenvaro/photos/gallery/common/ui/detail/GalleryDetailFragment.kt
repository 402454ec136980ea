/*
 * Keeps its own copy of the list observed from MediaLiveDataHolder, which MediaPagerAdapter pages
 * over, and keeps the pager position and the bottom bar's item in step whenever that list changes.
 * Page selection, onResume and the creation of a page's view all go through playShownPage, so only
 * the page shown is marked visible and may play its video. Bottom-bar actions read currentItem and
 * hand it, wrapped by shown(), to HomeViewModel. The private-album actions also pass
 * selectionListener, whose callbacks send added, removed or replaced items back to the view model.
 * An empty list finishes the activity.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.repository.MediaLiveDataHolder
import app.ui.IdRes
import app.ui.LayoutRes
import app.ui.callback.MediaSelectionListener
import com.fenvaro.photos.gallery.common.widget.BottomControlBar
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.common.widget.slider.SliderSetting
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import lib.media.photos.gallery.common.util.GalleryCallbackHelper

/**
 * The detail pager: one page per item of the list the grid or the URI entry put in
 * MediaLiveDataHolder, opened on its index; the bottom bar acts on the page shown, a tap shows or
 * hides it, a drag down closes the screen, and the slideshow runs the pager.
 */
class GalleryDetailFragment : Fragment(), MediaPagerAdapter.PagerCallback, DismissFrameLayout.OnDismissListener,
    BottomControlBar.BottomBarClickCallback, SlideshowCallback {

    companion object FACTORY {
        fun create(): GalleryDetailFragment = GalleryDetailFragment()
    }

    /**
     * Scoped to the activity, so this pager and any other fragment of the same activity share one
     * view model instance.
     */
    private val viewModel: HomeViewModel by activityViewModels()
    /**
     * Filled only by the list observer; the adapter is given this same list object, so clearing
     * and refilling it changes what the adapter pages over before notifyDataSetChanged is called.
     */
    private val items = mutableListOf<MediaItem>()
    private lateinit var root: View
    private lateinit var viewPager: ViewPager2
    private lateinit var bottomBar: BottomControlBar
    private lateinit var pagerAdapter: MediaPagerAdapter
    /**
     * Null until the first slideshow; kept so a new slideshow, resetCurrentFragment and
     * onDestroyView can stop the running one.
     */
    private var slideshow: SlideshowController? = null

    /** The item of the page shown, or null before the list arrives. */
    val currentItem: MediaItem?
        get() = if (::viewPager.isInitialized) items.getOrNull(viewPager.currentItem) else null

    /**
     * Passed to the view model's private-album moves so it can report which items came in, went
     * out or were swapped; a private delete also calls it directly.
     */
    private val selectionListener = object : MediaSelectionListener {
        override fun onItemsAdded(addedList: MutableList<MediaItem>) = viewModel.confirmMoveMediaToPrivate(addedList)

        override fun onItemsRemoved(removedList: MutableList<MediaItem>) = viewModel.removeFromMemory(removedList)

        override fun onItemsReplaced(oldList: MutableList<MediaItem>, newList: MutableList<MediaItem>) =
            viewModel.removeAndAddItems(oldList, newList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(LayoutRes.detailFragment, container, false)
        viewPager = root.findViewById(IdRes.detailPager)
        bottomBar = root.findViewById(IdRes.detailBottomBar)
        // Without arguments the bar is not in simple mode and assumes private items may be
        // present.
        bottomBar.mIsSimpleMode = arguments?.getBoolean("key-is-simple-mode") ?: false
        bottomBar.mContainPrivate = arguments?.getBoolean("args-contain-private", true) ?: true
        pagerAdapter = MediaPagerAdapter(childFragmentManager, lifecycle, items, this, this)
        viewPager.adapter = pagerAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Fires for setCurrentItem as well as for swipes, so the bar follows moves made by the
            // observer and the slideshow too.
            override fun onPageSelected(position: Int) {
                bottomBar.mediaItem = items.getOrNull(position)
                playShownPage()
            }
        })
        // A page made after its selection starts playing once its views are there.
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f === currentPage()) playShownPage()
            }
        }, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MediaLiveDataHolder.mediaListLiveData.observe(viewLifecycleOwner) { list ->
            val shown = currentItem
            val shownAt = viewPager.currentItem
            items.clear()
            items.addAll(list)
            pagerAdapter.refreshItemIds()
            pagerAdapter.notifyDataSetChanged()
            bottomBar.setCallbackAndDataSize(this, items.size)
            // The observer returns before any position is set, because coerceIn(0, -1) would throw
            // on an empty list.
            if (items.isEmpty()) {
                activity?.finish()
                return@observe
            }
            // The first list opens on the index the opener chose, later ones stay on the same item, or
            // at its place when it has left (the next item, or the one before when it was the last).
            val position = if (shown == null) MediaLiveDataHolder.positionLiveData.value ?: 0
                else items.indexOfFirst { it.mediaId == shown.mediaId }.takeIf { it >= 0 } ?: shownAt
            // The old item and index are read before the list is replaced, because the new
            // position is worked out from them. Example: showing id 7 at index 3 when a list
            // without id 7 arrives keeps index 3, now the next item; if the new list has only 3
            // items, coerceIn clamps to 2, the last one.
            viewPager.setCurrentItem(position.coerceIn(0, items.size - 1), false)
            // Set here too because onPageSelected does not fire when the index stays the same,
            // while the item at that index may have changed.
            bottomBar.mediaItem = currentItem
        }
    }

    /**
     * Looks the page up by the "f" plus item id tag that ViewPager2's fragment adapter gives its
     * pages; null when the shown page has not been created yet.
     */
    private fun currentPage(): MediaDetailFragment? =
        childFragmentManager.findFragmentByTag("f" + pagerAdapter.getItemId(viewPager.currentItem)) as? MediaDetailFragment

    /** Marks the shown page visible and plays its video (once prepared); the other pages pause theirs. */
    private fun playShownPage() {
        val shown = currentPage()
        // Pages without views are skipped; the shown page is handled again once its view exists,
        // through the lifecycle callback registered in onCreateView.
        for (page in childFragmentManager.fragments.filterIsInstance<MediaDetailFragment>().filter { it.view != null }) {
            page.setUserVisible(page === shown)
            // Only a shown VideoItem page is told to play; a shown image page is just marked
            // visible.
            if (page !== shown) page.pauseVideo() else if (currentItem is VideoItem) page.playVideo()
        }
    }

    override fun onResume() {
        super.onResume()
        playShownPage()
    }

    /** Shows the current page's still image again, ready for the return transition. */
    fun resetCurrentFragment() {
        // The slideshow is stopped first so it cannot move the pager off the page whose
        // placeholder is shown.
        slideshow?.stop()
        currentPage()?.showPlaceholder()
    }

    override fun onVideoCompleted() {}

    override fun onTap() {
        // The bar's visibility also serves as the zoom state that isZoomed reads.
        bottomBar.visibility = if (bottomBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * True whenever the bar is hidden, whether by a tap or by a running slideshow.
     */
    override fun isZoomed(): Boolean = bottomBar.visibility != View.VISIBLE

    override fun onMediaLoaded(mediaItem: MediaItem) {
        // The first media loaded by any page resumes the activity's postponed enter transition.
        activity?.supportStartPostponedEnterTransition()
    }

    override fun onDragCancel() {
        root.setBackgroundColor(Color.BLACK)
    }

    override fun onDrag(bgAlpha: Float) {
        // Example: bgAlpha 0.5 gives alpha 127, a half-transparent black background.
        root.setBackgroundColor(Color.argb((bgAlpha * 255).toInt(), 0, 0, 0))
    }

    override fun onDismiss() {
        // A finished drag closes the screen the same way the back key does.
        activity?.onBackPressed()
    }

    /**
     * A one-item list of the shown item, or an empty list before any list has arrived, because the
     * view-model calls take lists.
     */
    private fun shown(): MutableList<MediaItem> = currentItem?.let { mutableListOf(it) } ?: mutableListOf()

    override fun onShare() {}

    override fun onEdit() {
        val item = currentItem ?: return
        val uri: Uri = item.getMediaUri() ?: return
        GalleryCallbackHelper.getProxy()?.getWelneNorCallback()?.openCollageList(activity, arrayListOf(uri))
    }

    override fun onDetail() {
        val item = currentItem ?: return
        MediaInfoSheet.newInstance(item).show(childFragmentManager, MediaInfoSheet::class.simpleName)
    }

    override fun onFavorite() {
        val item = currentItem ?: return
        viewModel.addToFavorite(listOf(item), !item.favorite)
    }

    override fun onDelete(rememberChoice: Boolean) {
        val item = currentItem ?: return
        // The branches are tried in order: a hidden item in the recycle bin, or any delete without
        // rememberChoice, goes to dropMedia before the private check is reached.
        when {
            item.inRecycleBin || !rememberChoice -> viewModel.dropMedia(shown())
            // The private delete reloads nothing: the page and the grid's cell go as after a restore.
            item.hidden -> shown().let { viewModel.deleteMediaFileInPrivate(it); selectionListener.onItemsRemoved(it) }
            else -> viewModel.moveMediaToTrash(shown())
        }
    }

    override fun onMoveToPrivate() {
        viewModel.moveToPrivate(shown(), selectionListener)
    }

    override fun onRemoveFromPrivate() {
        viewModel.restoreFromPrivateAlbum(shown(), selectionListener)
    }

    override fun onSetWallpaper() {
        val item = currentItem ?: return
        // The read grant lets the app the user chooses open the item's URI.
        val intent = Intent(Intent.ACTION_ATTACH_DATA)
            .setDataAndType(item.getMediaUri(), item.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, null))
    }

    override fun onSlideShow() {
        slideshow?.stop()
        // items.toList() gives the controller a copy, so later list updates here do not change the
        // slideshow's sequence.
        slideshow = SlideshowController(SliderSetting(requireContext()), viewPager, items.toList(), this)
            .also { it.start() }
    }

    override fun onRecover() {
        viewModel.restoreFromRecyclerBin(shown())
    }

    override fun onDecrypt() {
        viewModel.restoreFromPrivateAlbum(shown(), selectionListener)
    }

    override fun onSlideshowStart() {
        bottomBar.visibility = View.GONE
    }

    override fun onSlideshowStop() {
        bottomBar.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Stopped before the view is destroyed, so the slideshow no longer drives the pager.
        slideshow?.stop()
        super.onDestroyView()
    }
}
