package com.fenvaro.photos.gallery.common.ui.search

import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import lib.media.photos.gallery.common.R
import lib.media.photos.gallery.common.base.BaseActivity
import lib.media.photos.gallery.common.util.immerseNavigationBar
import net.fenvaro.android.xmlparser.ads.AdHelper

/**
 * Hosts the search screen: a banner slot above a container that holds SearchFragment.
 */
class SearchActivity : BaseActivity() {

    private var adView: AdView? = null
    /**
     * Assigned in onCreate, which always runs before onDestroy reads it.
     */
    private lateinit var mBannerAdLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        immerseNavigationBar(this, isDarkMode())

        mBannerAdLayout = findViewById(R.id.search_bannerAd)
        val adHelper = AdHelper.q()
        val appContext = applicationContext
        // Kept nullable, so onDestroy skips a() when no view was returned.
        adView = adHelper.e(appContext, mBannerAdLayout)
        val fragment = SearchFragment.newInstance()
        // Runs on every onCreate, so after recreation the restored fragment in the container is
        // swapped for a fresh SearchFragment.
        supportFragmentManager.beginTransaction()
            .r(R.id.fragment_container, fragment)
            .j()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner container is emptied first, before a() runs on the saved view.
        mBannerAdLayout.removeAllViews()
        adView?.a()
    }
}
