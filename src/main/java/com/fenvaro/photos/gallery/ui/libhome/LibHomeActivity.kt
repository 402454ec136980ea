package com.fenvaro.photos.gallery.ui.libhome

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import app.gallery.picker.viewmodel.HomeViewModel
import app.ui.base.BaseActivity
import app.ui.event.SelectModeChangeEvent
import app.ui.event.SelectSizeChangeEvent
import com.fenvaro.photos.gallery.common.widget.SelectedBar
import lib.photos.gallery.core.ui.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts LibHomeFragment (photos and albums pager). The intent action reaches the fragment as
 * "args-intent-action", so SimpleMain reopens the last page; the selection bar and back act on
 * the page in select mode; the gallery syncs 3 s after the pager is built.
 */
class LibHomeActivity : BaseActivity(), LibHomeFragment.Callback {

    private lateinit var selectBar: SelectedBar
    private lateinit var homeFragment: LibHomeFragment

    private val viewModel: HomeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lib_home)
        selectBar = findViewById(R.id.select_bar)
        selectBar.selectCallback = object : SelectedBar.SelectCallback {
            override fun onSelectAll() = homeFragment.selectAll()

            override fun onCancel() = homeFragment.cancelSelection()

            // performDelete clears the selection of the page in select mode.
            override fun onDeselectAll() = homeFragment.performDelete()
        }
        val args = Bundle(intent.extras ?: Bundle()).apply { putString("args-intent-action", intent.action) }
        homeFragment = LibHomeFragment.newInstance(args)
        supportFragmentManager.beginTransaction().replace(R.id.lib_home_container, homeFragment).commit()
        EventBus.getDefault().register(this)
    }

    override fun onFragmentViewCreated() {
        selectBar.postDelayed({ viewModel.syncData() }, 3000)
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0 || !homeFragment.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        selectBar.visibility = if (event.isSelectMode) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        selectBar.setSelectCount(event.selectedCount)
        selectBar.setAllChecked(event.selectedCount == event.totalCount)
    }
}
