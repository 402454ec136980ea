package com.fenvaro.photos.gallery.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.welnenor.lib.core.R
import app.ui.event.SelectModeChangeEvent
import app.ui.event.ViewPagerEnabledEvent
import app.ui.util.reduceDragSensitivity
import com.fenvaro.photos.gallery.ui.album.AlbumListFragment
import com.fenvaro.photos.gallery.ui.photos.MediaBrowseFragment
import com.fenvaro.photos.gallery.ui.timeline.TimelineFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * MainPagerFragment 类，继承自 Fragment，用于管理和显示图片、相册和时间线片段。
 * 该类提供了多个公共方法来处理与用户交互相关的操作。
 * 
 * 属性：
 * - viewPager2: 用于管理片段的 ViewPager2 实例。
 */
class MainPagerFragment : Fragment() {

    /**
     * 伴生对象，用于提供 newInstance 方法。
     * 该方法用于创建并返回一个新的 MainPagerFragment 实例。
     */
    companion object {
        /**
         * 创建并返回一个新的 MainPagerFragment 实例。
         * 
         * @return MainPagerFragment 的新实例。
         */
        fun newInstance() = MainPagerFragment()
    }

    // 用于管理片段的 ViewPager2 实例。
    lateinit var viewPager2: ViewPager2

    // 与当前 MainPagerFragment 关联的 PagerListener 实例。
    private var listener: PagerListener? = null

    // 图片片段的实例
    private lateinit var photosFragment: MediaBrowseFragment
    // 相册片段的实例
    private lateinit var albumFragment: AlbumListFragment
    // 时间线片段的实例
    private lateinit var timeFragment: TimelineFragment

    /**
     * 定义 PagerListener 接口，用于监听页面事件。
     */
    interface PagerListener {
        /**
         * 当页面准备就绪时调用。
         */
        fun onPagerReady()

        /**
         * 当页面切换时调用。
         * @param position 当前页面的位置。
         */
        fun onPageChanged(position: Int)
    }

    /**
     * 处理返回按钮点击事件。
     * 如果图片片段中有媒体项目，退出选择模式并返回 true；
     * 否则如果相册片段处于选择模式，退出选择模式并返回 true；
     * 否则返回 false。
     * 
     * @return 是否已处理返回按钮点击事件。
     */
    fun handleBackPress(): Boolean {
        // The photos page takes precedence: when it has media items, the album page is not
        // checked, even if it is in select mode.
        return if (photosFragment.hasMediaItems()) {
            photosFragment.exitSelectMode()
            true
        } else if (albumFragment.isInSelectionMode()) {
            albumFragment.exitSelectionMode()
            true
        } else {
            false
        }
    }

    /**
     * 选择所有项。
     * 如果图片片段中有媒体项目，则选择所有项；
     * 否则如果相册片段处于选择模式，也选择所有项。
     */
    fun selectAllItems() {
        // Same precedence as handleBackPress.
        if (photosFragment.hasMediaItems()) {
            photosFragment.selectAll()
        } else if (albumFragment.isInSelectionMode()) {
            albumFragment.selectAll()
        }
    }

    /**
     * 取消选择所有项。
     * 如果图片片段中有媒体项目，则清除选择；
     * 否则如果相册片段处于选择模式，也清除选择。
     */
    fun deselectAllItems() {
        // Same precedence as handleBackPress.
        if (photosFragment.hasMediaItems()) {
            photosFragment.clearSelection()
        } else if (albumFragment.isInSelectionMode()) {
            albumFragment.clearSelection()
        }
    }

    /**
     * 退出选择模式。
     * 如果图片片段中有媒体项目，则退出选择模式；
     * 否则如果相册片段处于选择模式，也退出选择模式。
     */
    fun exitSelectMode() {
        // Same precedence as handleBackPress.
        if (photosFragment.hasMediaItems()) {
            photosFragment.exitSelectMode()
        } else if (albumFragment.isInSelectionMode()) {
            albumFragment.exitSelectionMode()
        }
    }

    /**
     * 设置图片片段和相册片段的底部边距。
     * 
     * @param height 底部边距的高度。
     */
    fun updateSelectionCount(height: Int) {
        // Despite the name, this only sets the bottom margin of the photos and album pages; the
        // timeline page is untouched.
        photosFragment.setBottomMargin(height)
        albumFragment.setBottomMargin(height)
    }

    /**
     * 当 Fragment 附加到 Activity 时调用。
     * 如果 Activity 实现了 PagerListener 接口，则将其赋值给 listener 属性。
     * 
     * @param context 附加的 Activity。
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is taken from the host activity, not from the context. It stays null if the
        // activity does not implement PagerListener.
        if (activity != null) {
            if (activity is PagerListener) {
                listener = activity as PagerListener
            }
        }
    }

    /**
     * 创建视图。
     * 通过 LayoutInflater 加载布局，并初始化 ViewPager2。
     * 
     * @param inflater 用于加载布局的 LayoutInflater 实例。
     * @param container 父视图组。
     * @param savedInstanceState 保存的实例状态。
     * @return 创建的视图。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_pager, container, false)
        viewPager2 = view.findViewById(R.id.pager)
        viewPager2.reduceDragSensitivity()
        return view
    }

    /**
     * 当 Fragment 进入 STARTED 状态时调用。
     * 注册 EventBus 以监听事件。
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * 当 Fragment 进入 STOPPED 状态时调用。
     * 注销 EventBus 以取消监听事件。
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 当视图创建后调用。
     * 初始化 ViewPager2 的适配器，并设置页面切换监听器。
     * 
     * @param view 视图。
     * @param savedInstanceState 保存的实例状态。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The page fields and the adapter are assigned only when there is no saved state. The
        // select and back helpers above need those fields assigned.
        if (savedInstanceState == null) {
            photosFragment = MediaBrowseFragment.newInstance()
            albumFragment = AlbumListFragment.newInstance()
            timeFragment = TimelineFragment.newInstance()

            // Page order is photos, album, timeline, and the positions passed to onPageChanged
            // follow it.
            val fragmentAdapter = FragmentListPagerAdapter(
                childFragmentManager,
                lifecycle,
                listOf(photosFragment, albumFragment, timeFragment)
            )
            // With three pages, a limit of 2 keeps every other page alive from any position. For
            // example, from page 0 both page 1 and page 2 stay attached.
            viewPager2.offscreenPageLimit = 2
            viewPager2.adapter = fragmentAdapter
            viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Position 0 is photos, 1 is album, 2 is timeline.
                    listener?.onPageChanged(position)
                }
            })
            // Called only after the adapter is attached, so the listener sees a populated
            // viewPager2.
            listener?.onPagerReady()
        }
    }

    /**
     * 处理 SelectModeChangeEvent 事件。
     * 当收到此事件时，禁用或启用 ViewPager 的用户输入。
     * 
     * @param event SelectModeChangeEvent 事件。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        viewPager2.isUserInputEnabled = !event.isSelectMode
    }

    /**
     * 处理 ViewPagerEnabledEvent 事件。
     * 当收到此事件时，根据事件状态启用或禁用 ViewPager 的用户输入。
     * 
     * @param event ViewPagerEnabledEvent 事件。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        // Whichever of this and SelectModeChangeEvent arrives last sets swiping. A later enable
        // event re-enables it even during select mode.
        viewPager2.isUserInputEnabled = event.isEnabled
    }


}
