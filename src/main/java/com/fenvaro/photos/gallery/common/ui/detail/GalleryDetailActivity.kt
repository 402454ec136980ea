/*
 * Shows the gallery detail screen by hosting a GalleryDetailFragment in two ways. When a view
 * intent carries a URI, it resolves that item through HomeViewModel, waits for the album or sorted
 * media list, and adds the fragment once the list arrives. Otherwise it adds the fragment straight
 * away with the passed arguments. MediaLiveDataHolder receives the start position and list that
 * the fragment reads. EventBus registration spans onCreate to onDestroy, and memory update events
 * reload the URI item.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.repository.MediaLiveDataHolder
import app.gallery.source.Defaults
import app.ui.util.immerseNavigationBar
import app.ui.IdRes
import app.ui.LayoutRes
import app.ui.StringRes
import app.ui.event.CloseEvent
import app.ui.event.DetailActivityFinishEvent
import app.gallery.event.MemoryUpdateEvent
import app.ui.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

class GalleryDetailActivity : BaseActivity() {
    private var detailFragment: GalleryDetailFragment? = null
    private lateinit var viewModel: HomeViewModel
    private var fromFragment: String? = null
    private var albumItem: AlbumItem? = null
    private var dataUri: Uri? = null
    /**
     * Lets only the first non-empty list set the start position and add the fragment; later lists
     * only replace the shared list.
     */
    private var firstLoad = true
    /**
     * Limits the load failure toast to the first item emission, even if that emission succeeded.
     */
    private var showErrorToast = true

    private fun handleIntentArgs(bundle: Bundle?) {
        val intent = intent
        val args = intent.getBundleExtra("args") ?: Bundle()
        val immerse: Boolean
        // A non-null saved state means the activity is being recreated, so the shared element
        // animation is turned off.
        if (bundle != null) {
            args.putBoolean("args-contain-share-animator", false)
        }
        val action = args.getString("args-intent-action")
        val data = intent.data
        if (data != null && action != null && (action == "welnenor.intent.action.Go2Detail"
                    || action == "welnenor.intent.action.Go2DetailNoPri"
                    || action == "welnenor.intent.action.SimpleDetail")
        ) {
            dataUri = data
            val observerBox = object {
                var selectedItem: MediaItem? = null
                val listObserver = object : Observer<List<MediaItem>> {
                    override fun onChanged(t: List<MediaItem>) {
                        // The list must be sorted by defaultComparator for this search to work. A
                        // missing item gives a negative index, so the start position falls back to
                        // 0.
                        val index = Collections.binarySearch(
                            t, selectedItem, MediaItem.defaultComparator
                        )
                        if (t.isNotEmpty()) {
                            if (firstLoad) {
                                // The position is written before the list is published.
                                MediaLiveDataHolder.positionLiveData.value = if (index >= 0) index else 0
                            }
                            MediaLiveDataHolder.mediaListLiveData.value = t

                            if (firstLoad) {
                                firstLoad = false
                                addDetailFragment(args)
                            }
                        } else {
                            // An empty list closes the screen, even after the fragment was already
                            // shown.
                            finish()
                        }
                    }
                }

                val observer = object : Observer<MediaItem?> {
                    override fun onChanged(t: MediaItem?) {
                        // The item goes into the same args bundle that addDetailFragment later
                        // hands to the fragment, so it must be stored before the first list
                        // arrives.
                        args.putParcelable("args-items", t)
                        if (t == null && showErrorToast) {
                            Toast.makeText(this@GalleryDetailActivity, StringRes.loadFailed, Toast.LENGTH_SHORT).show()
                        }
                        showErrorToast = false
                        selectedItem = t
                        // With an album, only that album's children are loaded. Without one, the
                        // full media list is sorted, and the favorite flag is set to true.
                        albumItem?.let {
                            viewModel.loadAlbumChildrenList(it)
                            args.putBoolean("key-is-from-favorite", false)
                        } ?: run {
                            viewModel.sortMediaList()
                            args.putBoolean("key-is-from-favorite", true)
                        }
                    }
                }
            }
            // LiveData dispatches only once the activity is started, so albumItem is assigned
            // below before this observer first runs.
            viewModel.mediaItemByUri.observe(this, observerBox.observer)

            albumItem = args.getParcelable("args-album-item")
            viewModel.loadMediaItemByUri(data)

            // The list source must match the load started above: album children go through
            // mediaItems, and the full list goes through sortedMediaItems.
            albumItem?.let {
                viewModel.mediaItems.observe(this, observerBox.listObserver)
            } ?: run {
                viewModel.sortedMediaItems.observe(this, observerBox.listObserver)
            }

            immerse = false
        } else {
            val detailForPicker = args.getBoolean("args-detail-for-picker", false)
            fromFragment = args.getString("args-from-fragment")
            addDetailFragment(args)
            immerse = detailForPicker
        }

        // The navigation bar is immersed in simple mode, for picker details, or when
        // Defaults.limit equals 2. The URI path never adds its own reason to immerse.
        immerseNavigationBar(
            isSimpleMode() || immerse || Defaults.limit == 2
        )
    }

    /**
     * Uses replace, so calling this again swaps in a fresh fragment. Null args leave the fragment
     * without arguments.
     */
    private fun addDetailFragment(args: Bundle?) {
        val transaction = supportFragmentManager.beginTransaction()
        detailFragment = GalleryDetailFragment.FACTORY.create()
        detailFragment?.let {
            if (args != null) {
                it.arguments = args
            }
            transaction.replace(IdRes.detailContainer, it)
            transaction.commit()
        }
    }

    override fun finishAfterTransition() {
        val item = detailFragment?.currentItem

        val intent = Intent()
        // RESULT_OK with the current item is returned only when a source fragment is known;
        // otherwise the caller gets RESULT_CANCELED.
        if (item != null && fromFragment != null) {
            intent.putExtra("key-result-shared", item)
            fromFragment?.let {
                intent.putExtra("args-from-fragment", it)
            }
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }

        // Without a source fragment there is no shared transition, so the activity finishes at
        // once and broadcasts a CloseEvent.
        if (fromFragment == null) {
            finish()
            EventBus.getDefault().post(CloseEvent(true))
        } else {
            super.finishAfterTransition()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        detailFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * When opened from a fragment, back first resets the fragment and then goes through
     * finishAfterTransition, so a result is set.
     */
    override fun onBackPressed() {
        if (fromFragment == null) {
            super.onBackPressed()
        } else {
            detailFragment?.resetCurrentFragment()
            finishAfterTransition()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.detailLayout)
        // The view model must exist before handleIntentArgs, which observes and loads through it.
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        handleIntentArgs(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Posted after unregistering, so this activity never receives its own finish event.
        EventBus.getDefault().post(DetailActivityFinishEvent(fromFragment))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        // Only the URI path reloads. The reload triggers the item observer again without a second
        // toast.
        dataUri?.let {
            viewModel.loadMediaItemByUri(it)
        }
    }
}
