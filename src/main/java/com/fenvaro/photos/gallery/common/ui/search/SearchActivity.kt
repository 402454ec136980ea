package com.fenvaro.photos.gallery.common.ui.search

import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import lib.media.photos.gallery.common.R
import app.ui.base.BaseActivity
import app.ui.util.immerseNavigationBar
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
        immerseNavigationBar(navigationBarMode())

        mBannerAdLayout = findViewById(R.id.search_bannerAd)
        val adHelper = AdHelper.getInstance()
        val appContext = applicationContext
        // Kept nullable, so onDestroy skips destroy() when no view was returned.
        adView = adHelper.createBannerAd(appContext, mBannerAdLayout)
        // Runs only on first creation, so after recreation the restored fragment in the container
        // is kept.
        if (savedInstanceState == null) {
            val fragment = SearchFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner container is emptied first, before destroy() runs on the saved view.
        mBannerAdLayout.removeAllViews()
        adView?.destroy()
    }
}
