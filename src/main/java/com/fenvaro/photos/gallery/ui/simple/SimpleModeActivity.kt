/*
 * Shows either a timeline (mode 0) or an album list (mode 1) in one container by replacing the
 * fragment there. Each switch saves the mode through PinAccountStore, the same last-page value
 * LibHomeFragment uses, and onCreate reads it back. The toolbar menu offers only the item for the
 * other mode. The select bar forwards its actions to the current mode's fragment. EventBus events
 * from the children show or hide that bar and update its count; registration runs from onCreate to
 * onDestroy.
 */
package com.fenvaro.photos.gallery.ui.simple

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.fenvaro.photos.gallery.common.widget.SelectedBar
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.album.AlbumListFragment
import com.fenvaro.photos.gallery.ui.photos.MediaBrowseFragment
import com.google.android.material.appbar.MaterialToolbar
import app.ui.DrawableRes
import app.ui.base.BaseActivity
import app.ui.event.SelectModeChangeEvent
import app.ui.event.SelectSizeChangeEvent
import app.ui.event.MediaResultEvent
import app.ui.util.immerseNavigationBar
import app.gallery.picker.viewmodel.HomeViewModel
import app.gallery.source.PinAccountStore
import lib.photos.gallery.core.ui.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SimpleModeActivity : BaseActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var selectBar: SelectedBar

    private var photosFragment: MediaBrowseFragment? = null
    private var albumFragment: AlbumListFragment? = null
    /**
     * 0 means timeline. applyMode, setupSelectBar and updateMenuVisibility treat any other value
     * as album, while onBackPressed tests for 1.
     */
    private var currentMode = 0
    /**
     * A plain field, so it only guards repeats within one activity instance.
     */
    private var hasShownTip = false

    private val viewModel: HomeViewModel by viewModels()

    /**
     * Fragments are created lazily once and then reused on later switches. For example, tapping
     * the album item calls applyMode(1): it builds the album fragment with key-is-simple-mode
     * true, sets the title, stores 1 and shows the timeline item.
     */
    private fun applyMode(mode: Int) {
        currentMode = mode
        if (mode == 0) {
            // Timeline
            toolbar.title = getString(R.string.timeline)
            if (photosFragment == null) {
                photosFragment = MediaBrowseFragment.newInstance(Bundle().apply {
                    putBoolean("key-is-simple-mode", true)
                })
            }
            supportFragmentManager.beginTransaction()
                .apply {
                    replace(R.id.simple_container, photosFragment!!)
                    commit()
                }
        } else {
            // Album
            if (albumFragment == null) {
                albumFragment = AlbumListFragment.newInstance(Bundle().apply {
                    putBoolean("key-is-simple-mode", true)
                })
            }
            toolbar.title = getString(R.string.album)
            supportFragmentManager.beginTransaction()
                .apply {
                    replace(R.id.simple_container, albumFragment!!)
                    commit()
                }
        }
        // Saved on every switch, including the initial call from onCreate.
        PinAccountStore.getInstance(applicationContext).setLastPage(currentMode)
        updateMenuVisibility()
    }

    /**
     * Both switch items are hidden during selection so the mode cannot change mid-selection.
     */
    private fun hideViewModeItems() {
        toolbar.menu.findItem(R.id.welnenor_action_album).isVisible = false
        toolbar.menu.findItem(R.id.welnenor_action_timeline).isVisible = false
    }

    /**
     * Shows only the item that leads to the other mode.
     */
    private fun updateMenuVisibility() {
        if (currentMode == 0) {
            toolbar.menu.findItem(R.id.welnenor_action_album).isVisible = true
            toolbar.menu.findItem(R.id.welnenor_action_timeline).isVisible = false
        } else {
            toolbar.menu.findItem(R.id.welnenor_action_album).isVisible = false
            toolbar.menu.findItem(R.id.welnenor_action_timeline).isVisible = true
        }
    }

    /**
     * Each action is routed by currentMode, and a null fragment turns it into a no-op.
     */
    private fun setupSelectBar() {
        selectBar.selectCallback = object : SelectedBar.SelectCallback {
            override fun onSelectAll() {
                if (currentMode == 0) photosFragment?.selectAll()
                else albumFragment?.selectAll()
            }

            override fun onCancel() {
                if (currentMode == 0) photosFragment?.exitSelectMode()
                else albumFragment?.exitSelectionMode()
            }

            override fun onDeselectAll() {
                if (currentMode == 0) photosFragment?.clearSelection()
                else albumFragment?.clearSelection()
            }
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // The class loader is set so the MediaItem parcelable can be unmarshalled from the
            // extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromFragment = data.getStringExtra("args-from-fragment")
            // The event is posted only when an item came back; fromFragment may be null.
            if (item != null) {
                EventBus.getDefault()
                    .post(MediaResultEvent(item, fromFragment))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // The back press is used up only when the current mode's fragment is selecting; otherwise
        // default handling runs.
        if (currentMode == 0 && photosFragment?.hasMediaItems() == true) {
            photosFragment?.exitSelectMode()
            return
        } else if (currentMode == 1 && albumFragment?.isInSelectionMode() == true) {
            albumFragment?.exitSelectionMode()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_mode)
        immerseNavigationBar(navigationBarMode())

        toolbar = findViewById(R.id.toolbar)
        selectBar = findViewById<SelectedBar>(R.id.select_bar)

        toolbar.setNavigationIcon(DrawableRes.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitleTextAppearance(this, R.style.toolbar_title_appearance)
        toolbar.inflateMenu(R.menu.simple_mode)
        // Returns true for every item, including unmatched ones.
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.welnenor_action_timeline -> applyMode(0)
                R.id.welnenor_action_album -> applyMode(1)
            }
            true
        }

        setupSelectBar()

        // 读取上次记住的视图模式
        val mode = PinAccountStore.getInstance(applicationContext).getLastPage()

        currentMode = mode
        // On recreation the references are cleared, so applyMode builds new fragments and replaces
        // whatever the fragment manager restored into the container.
        if (savedInstanceState != null) {
            photosFragment = null
            albumFragment = null
        }
        applyMode(mode)

        // Registered after the first fragment is shown, and unregistered in onDestroy.
        EventBus.getDefault().register(this)

        // 延迟 3 秒通知 ViewModel
        if (!hasShownTip) {
            hasShownTip = true
            // Posted on the toolbar, so syncData runs on the main thread 3000 ms later.
            toolbar.postDelayed({
                viewModel.syncData()
            }, 3000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        // Entering selection shows the bar and hides both switch items. Leaving it restores the
        // item for the current mode.
        if (event.isSelectMode) {
            selectBar.visibility = View.VISIBLE
            hideViewModeItems()
        } else {
            selectBar.visibility = View.GONE
            updateMenuVisibility()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        selectBar.setSelectCount(event.selectedCount)
        // Checked when the counts match; for example, 5 of 5 gives checked, 4 of 5 gives
        // unchecked, and 0 of 0 also gives checked.
        selectBar.setAllChecked(event.selectedCount == event.totalCount)
    }
}
