/*
 * Runs the gallery home screen: it inflates the layout, puts a MainPagerFragment in the container,
 * and once that fragment calls onPagerReady it binds three custom tab views to the fragment's
 * ViewPager2. Several AppBarLayout offset listeners move the tab strip margin, tab and title text
 * size and title padding as the bar scrolls, and one of them records the expanded or collapsed
 * state. That state and the current page together decide whether the search button shows. Select
 * mode arrives over EventBus, which is registered from onStart to onStop, and swaps the tabs for a
 * selection header with a count. Promotion lists, the gift badge and a banner ad are set up in
 * onCreate and released in onDestroy.
 */
package com.fenvaro.photos.gallery.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.gallery.picker.viewmodel.HomeViewModel
import app.ui.base.BaseActivity
import app.ui.callback.AppBarFractionListener
import app.ui.callback.AppBarOffsetListener
import app.ui.callback.AppBarStateListener
import app.ui.event.ActivityResultEvent
import app.ui.event.AppbarExpandEvent
import app.ui.event.MediaResultEvent
import app.ui.event.SelectModeChangeEvent
import app.ui.event.SelectSizeChangeEvent
import app.ui.util.addFragmentInActivity
import app.ui.util.immerseNavigationBar
import welnenor.R
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.widget.TabItem
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.umeng.analytics.MobclickAgent
import net.fenvaro.android.xmlparser.AppItem
import net.fenvaro.android.xmlparser.AppListListener
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.PromotionHelper
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import photos.util.DisplayUtils

/**
 * Implements PagerListener so the hosted fragment can report pager readiness and page changes, and
 * AppListListener so PromotionHelper.requestAppList can deliver its list to onAppListLoaded.
 */
class GalleryHomeActivity : BaseActivity(), MainPagerFragment.PagerListener, View.OnClickListener,
    AppListListener {

    private lateinit var galleryHomeFragment: MainPagerFragment
    /**
     * Mirrors the last SelectModeChangeEvent; onClick, ViewPagerPageListener and
     * onSelectSizeChangeEvent all branch on it.
     */
    private var selectMode = false

    private lateinit var toolbar: Toolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var selectLayout: RelativeLayout
    private lateinit var bigSelectTitle: AppCompatTextView
    private lateinit var searchButton: AppCompatImageView
    private lateinit var selectAllButton: AppCompatImageView
    private lateinit var giftBadgeView: GiftBadgeActionView
    private lateinit var bannerAdLayout: FrameLayout
    private var bannerAdView: AdView? = null
    /**
     * Last index reported by onPageChanged; saved across recreation and read by
     * AppBarStateCallback so the bar state only toggles the search button on page 0.
     */
    private var viewPagerPosition = 0
    /**
     * Guards the delayed syncData so one activity instance posts it at most once; it is not saved,
     * so a recreated activity posts it again.
     */
    private var tabHintShown = false

    private val viewModel by viewModels<HomeViewModel>()
    /**
     * Filled by the TabLayoutMediator callback so TabTextSizeCallback can resize every tab's
     * custom view.
     */
    private val tabItems = mutableListOf<TabLayout.Tab>()
    /**
     * Starts as EXPANDED, which matches hideSearchButton at the end of onCreate.
     */
    private var appBarState = AppBarStateListener.State.EXPANDED
    /**
     * Indexed by tab position in onPagerReady, so a pager with a fourth page would throw
     * IndexOutOfBoundsException at position 3.
     */
    private val tabTitleResIds = listOf(R.string.tab_title_first, R.string.tab_title_second, R.string.tab_title_third)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_home)
        immerseNavigationBar(navigationBarMode())

        toolbar = findViewById(R.id.anim_toolbar)
        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        tabLayout = findViewById(R.id.tab_layout)
        searchButton = findViewById(R.id.btn_search)
        appBarLayout = findViewById(R.id.app_bar)
        // Blank title keeps the action bar from showing the activity label over the custom tab and
        // title views.
        toolbar.title = ""
        setSupportActionBar(toolbar)

        val fragment = MainPagerFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .apply {
                replace(R.id.home_fragment_container, fragment)
            }.commit()
        // commit() is asynchronous, so the fragment's viewPager2 is not usable yet; tab binding
        // waits for onPagerReady.
        galleryHomeFragment = fragment

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            // The cast assumes every tab has a TabItem custom view, which onPagerReady sets for
            // each tab the mediator creates.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    (tab.customView as TabItem).apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this@GalleryHomeActivity,
                                R.color.tab_text_selected
                            )
                        )
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    (tab.customView as TabItem).apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this@GalleryHomeActivity,
                                R.color.tab_text_normal
                            )
                        )
                    }
                }
            }
        })
        // Each listener below receives every offset change; they only touch disjoint views, so
        // their order does not matter.
        appBarLayout.addOnOffsetChangedListener(AppBarStateCallback())
        appBarLayout.addOnOffsetChangedListener(ViewPagerPageListener())
        appBarLayout.addOnOffsetChangedListener(
            TitleMarginCallback(
                DisplayUtils.dpToPx(this, 22),
                DisplayUtils.dpToPx(this, 96)
            )
        )
        appBarLayout.addOnOffsetChangedListener(TabTextSizeCallback(26, 19))
        appBarLayout.addOnOffsetChangedListener(
            TitlePaddingCallback(
                DisplayUtils.dpToPx(this, 40),
                DisplayUtils.dpToPx(this, 56)
            )
        )

        // The list is loaded from the bundled path first, then requested with this activity as
        // listener; the result comes back through onAppListLoaded.
        PromotionHelper.loadAppList(this, "/PhotoAppList.xml")
        PromotionHelper.requestAppList(this, this)
        giftBadgeView = findViewById(R.id.ml_menu_gift)
        giftBadgeView.setGiftColor(ContextCompat.getColor(this, R.color.gift_color))
        // The search button's end margin depends on the gift badge: -4 dp pulls it against the
        // visible badge, 29 dp leaves room when there is no badge. The params are changed in place
        // before first layout, so no reassignment is needed.
        val params = searchButton.layoutParams as ViewGroup.MarginLayoutParams
        if (GiftConfig.isGiftEnabled(this)) {
            giftBadgeView.setVisibility(View.VISIBLE)
            params.rightMargin = -DisplayUtils.dpToPx(this, 4)
        } else {
            params.rightMargin = DisplayUtils.dpToPx(this, 29)
        }

        // Adv.
        bannerAdLayout = findViewById(R.id.main_bannerAd)
        // May return null; onDestroy uses a safe call on it.
        bannerAdView = AdHelper.getInstance().createBannerAd(applicationContext, bannerAdLayout)

        selectLayout = findViewById(R.id.select_layout)
        bigSelectTitle = findViewById(R.id.select_big_title)
        selectAllButton = findViewById(R.id.select_all)
        searchButton.setOnClickListener(this)
        // The screen starts on page 0 with the bar expanded, and that combination hides the search
        // button.
        hideSearchButton()
    }

    override fun onPagerReady() {
        // One params object is shared by all tab views, giving each a 23 dp end gap and
        // start-aligned, vertically centred placement.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            rightMargin = DisplayUtils.dpToPx(this@GalleryHomeActivity, 23)
        }
        TabLayoutMediator(
            tabLayout,
            galleryHomeFragment.viewPager2
        ) { tab, position ->
            tab.setCustomView(TabItem(this).apply {
                layoutParams = lp
                text = getString(tabTitleResIds[position])
                setTextColor(
                    ContextCompat.getColor(
                        this@GalleryHomeActivity,
                        R.color.tab_text_normal
                    )
                )
            })
            // After each tab is built, its own padding is cleared, then resetTabPadding walks
            // every tab view already in the strip so earlier tabs stay at zero too.
            ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
            resetTabPadding()
            tabItems.add(tab)
        }.attach()
        if (!tabHintShown) {
            tabHintShown = true
            // Posted on the TabLayout with a 3000 ms delay, so syncData runs three seconds after
            // the pager is first ready.
            tabLayout.postDelayed({
                viewModel.syncData()
            }, 3000)
        }
    }

    private fun resetTabPadding() {
        // TabLayout's first child is the strip that holds the tab views; if it is not a ViewGroup
        // nothing is reset.
        val tabStrip = tabLayout.getChildAt(0)
        if (tabStrip is ViewGroup) {
            for (i in 0 until tabStrip.childCount) {
                val tabView = tabStrip.getChildAt(i)
                tabView.minimumWidth = 0
                tabView.setPadding(0, 0, 0, 0)
                val tabParams = tabView.layoutParams
                if (tabParams is ViewGroup.MarginLayoutParams) {
                    resetTabMargins(tabParams)
                }
            }
        }
    }

    /**
     * Both relative and absolute margins are cleared so no side keeps a margin in either layout
     * direction.
     */
    private fun resetTabMargins(tabParams: ViewGroup.MarginLayoutParams) {
        tabParams.marginStart = 0
        tabParams.marginEnd = 0
        tabParams.leftMargin = 0
        tabParams.rightMargin = 0
    }

    /**
     * Page 0 shows search only when the bar is COLLAPSED, so IDLE or EXPANDED hides it; pages 1
     * and 2 always show it. Any other index only records the position.
     */
    override fun onPageChanged(index: Int) {
        viewPagerPosition = index
        when (index) {
            0 -> {
                when (appBarState) {
                    AppBarStateListener.State.COLLAPSED -> {
                        showSearchButton()
                    }
                    else -> {
                        hideSearchButton()
                    }
                }
            }
            1 -> {
                showSearchButton()
            }
            2 -> {
                showSearchButton()
            }
        }
    }

    private fun hideSearchButton() {
        searchButton.visibility = View.GONE
    }

    private fun showSearchButton() {
        searchButton.visibility = View.VISIBLE
    }

    /**
     * Reads the item handed back when a shared-element transition returns here. The class loader
     * must be set before getParcelableExtra so MediaItem can be unparcelled. An event is posted
     * only when the item is non-null, and the source fragment tag may be null.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item: MediaItem? = data.getParcelableExtra("key-result-shared")
            val from = data.getStringExtra("args-from-fragment")
            item?.apply {
                EventBus.getDefault()
                    .post(MediaResultEvent(this, from))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Every result is forwarded to bus subscribers whatever its request code, so fragments can
     * pick out their own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventBus.getDefault()
            .post(ActivityResultEvent(requestCode, resultCode, data))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppbarExpand(event: AppbarExpandEvent) {
        // Passing false collapses the bar; the resulting COLLAPSED state reaches
        // AppBarStateCallback like a user scroll.
        appBarLayout.setExpanded(false)
    }

    /**
     * Fragment back-stack entries are popped first. Otherwise the pager fragment gets the press,
     * and the exit dialog appears only when it reports it did not consume it.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (!galleryHomeFragment.handleBackPress()) {
                PromotionHelper.showExitDialog(this)
            }
        }
    }

    /**
     * Outside select mode only btn_search is acted on; in select mode only select_cancel and
     * select_all are, so the same view id can be ignored in one mode and handled in the other.
     */
    override fun onClick(v: View?) {
        when {
            !selectMode -> {
                when (v?.id) {
                    R.id.btn_search -> {
                        addFragmentInActivity(
                            SearchFragment.newInstance(),
                            R.id.search_container,
                            SearchFragment::class.java.simpleName,
                            false
                        )
                    }
                }
            }
            else -> {
                when (v?.id) {
                    R.id.select_cancel -> {
                        galleryHomeFragment.exitSelectMode()
                    }
                    R.id.select_all -> {
                        // Selecting all does not set the title here, so the count is written by
                        // onSelectSizeChangeEvent. Deselecting resets the title to 0 directly.
                        if (!selectAllButton.isSelected) {
                            galleryHomeFragment.selectAllItems()
                            selectAllButton.isSelected = true
                        } else {
                            galleryHomeFragment.deselectAllItems()
                            selectAllButton.isSelected = false
                            updateSelectTitle(0)
                        }
                    }
                }
            }
        }
    }

    /**
     * The ad container is emptied before the banner is destroyed; bannerAdLayout is always set in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        PromotionHelper.release()
        bannerAdLayout.removeAllViews()
        bannerAdView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The pager is moved only when a saved position exists, otherwise it stays on its default
        // page.
        if (savedInstanceState.containsKey("key_viewpager_position")) {
            val position = savedInstanceState.getInt("key_viewpager_position", 0)
            galleryHomeFragment.viewPager2.setCurrentItem(position)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        if (PromotionHelper.shouldShowDialog()) {
            PromotionHelper.showDialog(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the index last reported by onPageChanged, which onRestoreInstanceState reads
        // back.
        outState.putInt("key_viewpager_position", viewPagerPosition)
    }

    /**
     * Setting toolbar alpha to 0 hides it visually while it keeps its space in the layout. Both
     * branches reset the title to 0, and leaving the mode also clears the select-all highlight.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(modeChangeEvent: SelectModeChangeEvent) {
        selectMode = modeChangeEvent.isSelectMode
        if (selectMode) {
            tabLayout.visibility = View.GONE
            selectLayout.visibility = View.VISIBLE
            bigSelectTitle.visibility = View.VISIBLE
            updateSelectTitle(0)
            toolbar.alpha = 0f
        } else {
            tabLayout.visibility = View.VISIBLE
            selectLayout.visibility = View.GONE
            bigSelectTitle.visibility = View.GONE
            toolbar.alpha = 1f
            updateSelectTitle(0)
            selectAllButton.isSelected = false
        }
    }

    /**
     * Events are ignored outside select mode. The select-all button is highlighted exactly when
     * the counts match: 5 of 5 selects it, 4 of 5 clears it, and 0 of 0 also selects it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(sizeChangeEvent: SelectSizeChangeEvent) {
        if (selectMode) {
            updateSelectTitle(sizeChangeEvent.selectedCount)
            selectAllButton.isSelected = sizeChangeEvent.selectedCount == sizeChangeEvent.totalCount
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        PromotionHelper.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun updateSelectTitle(selectedCount: Int) {
        // R.string.select_count_title is a format string that takes the count as its single
        // argument.
        val title = getString(R.string.select_count_title, selectedCount)
        bigSelectTitle.text = title
    }

    /**
     * Stores the list first. An IllegalStateException from caching is printed and swallowed so the
     * badge refresh still runs. The method always returns true.
     */
    override fun onAppListLoaded(list: ArrayList<AppItem>): Boolean {
        PromotionHelper.setAppList(list)
        try {
            PromotionHelper.cacheAppList(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (GiftConfig.isGiftEnabled(this)) {
            giftBadgeView.refreshBadge()
        }
        return true
    }

    /**
     * 控制TabLayout的结束边距
     */
    inner class TitleMarginCallback(startValue: Int, endValue: Int) :
        AppBarFractionListener(startValue, endValue) {
        /**
         * The fractional value is truncated toward zero, and reassigning layoutParams makes the
         * TabLayout lay out again with the new end margin.
         */
        override fun onValueChanged(offsetPixels: Float) {
            val layoutParams = tabLayout.layoutParams as FrameLayout.LayoutParams
            layoutParams.marginEnd = offsetPixels.toInt()
            tabLayout.layoutParams = layoutParams
        }
    }

    /**
     * Built in onCreate with 40 dp and 56 dp converted to pixels; the value becomes the big select
     * title's left padding, truncated to an int.
     */
    inner class TitlePaddingCallback(startValue: Int, endValue: Int) :
        AppBarFractionListener(startValue, endValue) {
        override fun onValueChanged(offsetPixels: Float) {
            bigSelectTitle.setPadding(offsetPixels.toInt(), 0, 0, 0)
        }
    }

    /**
     * Only EXPANDED and COLLAPSED change the search button, and only on page 0. Any other state,
     * including null, is stored as IDLE and leaves the button as it is.
     */
    inner class AppBarStateCallback : AppBarStateListener() {
        override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            when (state) {
                State.EXPANDED -> {
                    appBarState = State.EXPANDED
                    if (viewPagerPosition == 0) {
                        hideSearchButton()
                    }
                }
                State.COLLAPSED -> {
                    appBarState = State.COLLAPSED
                    if (viewPagerPosition == 0) {
                        showSearchButton()
                    }
                }
                else -> {
                    appBarState = State.IDLE
                }
            }
        }
    }

    /**
     * Passes the raw pixel offset to the pager fragment only while select mode is on.
     */
    inner class ViewPagerPageListener : AppBarOffsetListener() {
        override fun onScrollOffset(offsetPixels: Int) {
            if (selectMode) {
                galleryHomeFragment.updateSelectionCount(offsetPixels)
            }
        }
    }

    /**
     * Built with 26 and 19, which are not converted to pixels. The Float textSize setter on
     * TextView treats the value as sp; each tab's TabItem gets the same value.
     */
    inner class TabTextSizeCallback(startValue: Int, endValue: Int) :
        AppBarFractionListener(startValue, endValue) {
        override fun onValueChanged(offsetPixels: Float) {
            bigSelectTitle.textSize = offsetPixels
            tabItems.forEach { tab ->
                (tab.customView as TabItem).setTextSize(offsetPixels)
            }
        }
    }
}
