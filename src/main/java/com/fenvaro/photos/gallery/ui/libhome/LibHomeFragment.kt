/*
 * Hosts a two-page ViewPager2 with a media browse page and an album list page, and forwards back,
 * select-all, clear and cancel actions to whichever child reports active selection, checking the
 * photos page first in every case. EventBus events, received only between onStart and onStop,
 * switch swiping on or off. In simple mode the starting page is read from PinAccountStore, tracked
 * through page changes and written back in onDestroy. An activity that implements Callback is told
 * once the pager is set up.
 */
package com.fenvaro.photos.gallery.ui.libhome

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.ui.FragmentListPagerAdapter
import com.fenvaro.photos.gallery.ui.album.AlbumListFragment
import com.fenvaro.photos.gallery.ui.photos.MediaBrowseFragment
import app.ui.event.SelectModeChangeEvent
import app.ui.event.ViewPagerEnabledEvent
import app.ui.util.reduceDragSensitivity
import app.gallery.source.PinAccountStore
import lib.photos.gallery.core.ui.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LibHomeFragment : Fragment() {

    /**
     * Set in onAttach only when the hosting activity implements Callback; otherwise it stays null
     * and the view-created notification is skipped.
     */
    private var callback: Callback? = null
    /**
     * Assigned in onViewCreated, and only when there is no saved state.
     */
    lateinit var viewPager: ViewPager2
    private var isSimpleMode = false
    /**
     * Page index matching the adapter list order: 0 is photos, 1 is albums. Updated by the page
     * callback and saved in onDestroy.
     */
    private var currentPage = 0

    /**
     * Both children are created together in onViewCreated and read by every forwarding method.
     */
    private lateinit var photosFragment: MediaBrowseFragment
    private lateinit var albumFragment: AlbumListFragment

    /**
     * 处理返回事件。
     * @return 是否消费了返回事件
     */
    fun handleBackPressed(): Boolean {
        // Photos take precedence, so album selection is only checked when hasMediaItems returns
        // false. Returning true tells the caller the back press was used up.
        when {
            photosFragment.hasMediaItems() -> {
                photosFragment.exitSelectMode()
                return true
            }
            albumFragment.isInSelectionMode() -> {
                albumFragment.exitSelectionMode()
                return true
            }
            else -> return false
        }
    }

    fun selectAll() {
        // Does nothing when neither branch matches.
        when {
            photosFragment.hasMediaItems() -> {
                photosFragment.selectAll()
            }
            albumFragment.isInSelectionMode() -> {
                albumFragment.selectAll()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            if (it is Callback) {
                callback = it
            }
        }
        // Simple mode needs this exact action string; missing arguments leave it false.
        val action = arguments?.getString("args-intent-action")
        if (action == "welnenor.intent.action.SimpleMain") {
            isSimpleMode = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lib_home, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when the fragment no longer has a context. The application context is passed so
        // the store never holds the activity.
        context?.let {
            PinAccountStore.getInstance(it.applicationContext).run {
                setLastPage(currentPage)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        // Swiping is turned off while selecting and back on when selection ends.
        viewPager.isUserInputEnabled = !event.isSelectMode//是否可以滑动
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to start/stop, so events posted while the fragment is stopped are
        // not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On restore this whole setup block is skipped.
        if (savedInstanceState == null) {
            viewPager = view.findViewById(R.id.pager)
            viewPager.reduceDragSensitivity()

            // Both children receive the same arguments bundle as this fragment.
            photosFragment = MediaBrowseFragment.newInstance(arguments)
            photosFragment.setPrivateItemVisible(false)
            albumFragment = AlbumListFragment.newInstance(arguments)
            val adapter = FragmentListPagerAdapter(
                childFragmentManager, lifecycle,
                listOf(photosFragment, albumFragment)
            )

            // With two pages, a limit of 1 keeps the off-screen page built.
            viewPager.offscreenPageLimit = 1

            viewPager.adapter = adapter

            // The page is restored before the change callback is registered, so currentPage is set
            // directly. Passing false to setCurrentItem jumps without animation.
            if (isSimpleMode) {
                currentPage = PinAccountStore.getInstance(view.context.applicationContext).getLastPage()
                viewPager.setCurrentItem(currentPage, false)
            }


            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentPage = position
                }
            })
            callback?.onFragmentViewCreated()
        }


    }

    interface Callback {
        fun onFragmentViewCreated()
    }

    /**
     * viewPager左右滑动是否可用。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        // Writes the same flag as onSelectModeChangeEvent, so whichever event arrives last
        // decides.
        viewPager.isUserInputEnabled = event.isEnabled
    }

    fun performDelete() {
        when {
            photosFragment.hasMediaItems() -> {
                photosFragment.clearSelection()
            }
            albumFragment.isInSelectionMode() -> {
                albumFragment.clearSelection()
            }
        }
    }

    fun cancelSelection() {
        when {
            photosFragment.hasMediaItems() -> {
                photosFragment.exitSelectMode()
            }
            albumFragment.isInSelectionMode() -> {
                albumFragment.exitSelectionMode()
            }
        }
    }

    companion object {
        /**
         * A null bundle leaves arguments unset, which keeps simple mode off.
         */
        fun newInstance(bundle: Bundle?): LibHomeFragment {
            return LibHomeFragment().apply {
                bundle?.let {
                    arguments = bundle
                }
            }
        }
    }
}
