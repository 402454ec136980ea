/*
 * Shows the album list as its own screen. It adds AlbumListFragment to a container, shows a banner
 * ad and an optional gift badge in the toolbar, and opens search in a second container. Selection
 * state arrives through EventBus: SelectModeChangeEvent swaps the toolbar for a selection bar, and
 * SelectSizeChangeEvent updates the count title and the select-all button. Events only arrive
 * between onStart and onStop. Back, select-back and select-all are passed on to the album
 * fragment. A shared-element return is posted again as MediaResultEvent.
 */
package com.fenvaro.photos.gallery.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.welnenor.lib.core.R
import app.ui.base.BaseActivity
import app.ui.event.MediaResultEvent
import app.ui.event.SelectModeChangeEvent
import app.ui.event.SelectSizeChangeEvent
import app.ui.util.addFragmentInActivity
import app.ui.util.immerseNavigationBar
import app.ui.util.replaceFragment
import com.fenvaro.photos.gallery.common.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.ui.album.AlbumListFragment
import com.google.android.gms.ads.AdView
import net.fenvaro.android.xmlparser.AppItem
import net.fenvaro.android.xmlparser.AppListListener
import net.fenvaro.android.xmlparser.PromotionHelper
import net.fenvaro.android.xmlparser.ads.AdHelper
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WelneNorAlbumActivity : BaseActivity(), View.OnClickListener, AppListListener {

    private lateinit var mToolbar: Toolbar
    private lateinit var mSelectLayout: RelativeLayout
    private lateinit var mSelectTitle: AppCompatTextView
    private lateinit var mSelectAllBtn: AppCompatImageView


    private var adView: AdView? = null
    private lateinit var mBannerAdLayout: FrameLayout

    private lateinit var mGiftBadgeActionView: GiftBadgeActionView
    /**
     * Holds the value from the last SelectModeChangeEvent; onBackPressed and
     * onSelectSizeChangeEvent check it. Only onSelectModeChangeEvent assigns it.
     */
    private var selectMode = false

    private lateinit var mAlbumFragment: AlbumListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welnenor_album)
        mBannerAdLayout = findViewById(R.id.main_bannerAd)
        // Asks for the promotion app list with this activity as the listener; the list comes back
        // through onAppListLoaded.
        PromotionHelper.requestAppList(this, this)

        // adView may be null, so onDestroy destroys it only if it exists.
        adView = AdHelper.getInstance().createBannerAd(applicationContext, mBannerAdLayout)
        immerseNavigationBar(navigationBarMode())
        mToolbar = findViewById(R.id.cagllery_album_toolbar)
        mToolbar.setNavigationOnClickListener { finish() }
        mToolbar.setOnMenuItemClickListener { item ->

            if (item?.itemId == R.id.welnenor_action_search) {
                val fragment = SearchFragment.newInstance()
                // Search goes into its own container, so the album list in
                // welnenor_album_container is not replaced.
                replaceFragment(
                    this,
                    fragment,
                    R.id.welnenor_search_container,
                    AlbumListFragment::class.java.simpleName
                )

                // Returning true marks the search item as handled; any other item returns false so
                // the click is passed on.
                return@setOnMenuItemClickListener true
            } else {
                return@setOnMenuItemClickListener false
            }
        }
        mGiftBadgeActionView = mToolbar.menu.findItem(R.id.welnenor_action_gift_view).actionView as GiftBadgeActionView
        // When gifts are enabled the badge is tinted with gift_color; when disabled the action
        // view is removed from the layout with GONE.
        if (GiftConfig.isGiftEnabled(this)) {
            mGiftBadgeActionView.setGiftColor(
                ContextCompat.getColor(
                    this,
                    R.color.gift_color
                )
            )
        } else {
            mGiftBadgeActionView.visibility = View.GONE
        }

        mSelectLayout = findViewById(R.id.select_layout)
        mSelectTitle = findViewById(R.id.select_title)
        mSelectAllBtn = findViewById(R.id.select_all)
        mSelectAllBtn.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.select_back).setOnClickListener(this)

        // The intent's extras are passed straight to the album fragment as its arguments.
        mAlbumFragment = AlbumListFragment.newInstance(intent?.extras)
        addFragmentInActivity(
            mAlbumFragment,
            R.id.welnenor_album_container,
            AlbumListFragment::class.java.simpleName,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the banner container before destroying the ad view it holds.
        mBannerAdLayout.removeAllViews()
        adView?.destroy()
    }

    override fun onBackPressed() {
        // During selection, back restores the toolbar, hides the selection bar, resets the count
        // to 0 and makes the fragment leave selection instead of closing the activity.
        if (selectMode) {
            mToolbar.visibility = View.VISIBLE
            mSelectLayout.visibility = View.GONE
            updateSelectTitle(0)
            mAlbumFragment.exitSelectionMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // This must stay paired with the unregister in onStop, so that events are delivered only
        // while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread, because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        selectMode = event.isSelectMode
        if (selectMode) {
            mToolbar.visibility = View.GONE
            mSelectLayout.visibility = View.VISIBLE
            updateSelectTitle(0)
        } else {
            mToolbar.visibility = View.VISIBLE
            mSelectLayout.visibility = View.GONE
            updateSelectTitle(0)
            // Leaving selection unchecks select-all, so the next selection starts unchecked.
            mSelectAllBtn.isSelected = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Counts that arrive outside selection mode are ignored. For example, 3 selected of 3
        // total checks select-all, and 2 of 3 unchecks it.
        if (selectMode) {
            updateSelectTitle(event.selectedCount)
            mSelectAllBtn.isSelected = event.selectedCount == event.totalCount
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_back -> mAlbumFragment.exitSelectionMode()
            R.id.select_all -> {
                // The button's isSelected state acts as the toggle. Unchecked selects everything;
                // checked clears the selection and resets the title to 0 directly.
                if (!mSelectAllBtn.isSelected) {
                    mAlbumFragment.selectAll()
                    mSelectAllBtn.isSelected = true
                } else {
                    mAlbumFragment.clearSelection()
                    mSelectAllBtn.isSelected = false
                    updateSelectTitle(0)
                }
            }
        }
    }

    /**
     * 更新标题
     */
    private fun updateSelectTitle(size: Int) {
        // Fills the select_count_title placeholder with the count; for example, 5 puts 5 into the
        // string.
        val title = getString(R.string.select_count_title, size)
        mSelectTitle.text = title
    }

    override fun onAppListLoaded(list: java.util.ArrayList<AppItem>?): Boolean {
        PromotionHelper.setAppList(list)
        // An IllegalStateException from caching is only printed, so the badge refresh below still
        // runs.
        try {
            PromotionHelper.cacheAppList(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (GiftConfig.isGiftEnabled(this)) {
            mGiftBadgeActionView.refreshBadge()
        }
        return true
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            data?.let {
                // Sets the class loader first, so that the MediaItem parcelable in the extras can
                // be unparceled.
                it.setExtrasClassLoader(MediaItem::class.java.classLoader)
                val media = it.getParcelableExtra<MediaItem>("key-result-shared")
                val fromTag = it.getStringExtra("args-from-fragment")
                // MediaResultEvent is posted only when a MediaItem came back under
                // key-result-shared. It carries the tag of the sending fragment, which may be
                // null.
                media?.let { itItem ->
                    EventBus.getDefault().post(MediaResultEvent(itItem, fromTag))
                }
            }
        }
        // super is called for every result code, whether or not an event was posted.
        super.onActivityReenter(resultCode, data)
    }
}
