/*
 * Hosts a MediaSortFragment below a toolbar and builds one MediaHeader from several
 * GalleryLiveData streams. The title, subtitle, media list and selection observers each set one
 * field of the shared header and then republish it on GalleryLiveData.header, so each emission
 * carries the latest value of every field. showingIndex is stored in the header without being
 * republished by itself. These observers are registered with observeForever in onViewCreated and
 * removed in onDestroy.
 */
package com.fenvaro.photos.gallery.ui.timeline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.common.bean.MediaHeader
import app.gallery.ui.media.GalleryLiveData
import app.gallery.ui.media.MediaSortFragment
import app.gallery.lib.core.res.R
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.google.android.material.appbar.MaterialToolbar
import net.fenvaro.android.xmlparser.PromotionManager
import net.fenvaro.android.xmlparser.gift.GiftConfig
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

class TimeDetailFragment : Fragment() {
    companion object Factory {
        fun newInstance(): TimeDetailFragment {
            return TimeDetailFragment()
        }

    }

    private lateinit var mToolbar: MaterialToolbar
    private lateinit var mGiftSwitchView: GiftSwitchView
    /**
     * Created in onViewCreated; every observer changes and republishes this same instance.
     */
    private lateinit var timeDetailHeaderData: MediaHeader

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_time_detail, container, false)
        mToolbar = view.findViewById(R.id.toolbar)
        mGiftSwitchView = view.findViewById(R.id.iv_gift_cover)
        // The gift view follows the view lifecycle, so it is released with the view.
        mGiftSwitchView.bindLifecycle(viewLifecycleOwner.lifecycle)
        return view
    }

    /**
     * Forever observers have no lifecycle owner, so they must be removed here, or GalleryLiveData
     * would keep holding this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        //这里释放资源
        GalleryLiveData.apply {
            title.removeObserver(titleObserver)
            subtitle.removeObserver(subtitleObserver)
            mediaList.removeObserver(mediaObserver)
            selection.removeObserver(timeObserver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar.setNavigationIcon(R.drawable.ic_back)
        mToolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // The gift view is shown only when the config enables it and it is not hidden; otherwise
        // GONE keeps it from taking space.
        if (GiftConfig.isGiftEnabled(context) && !PromotionManager.isGiftHidden()) {
            mGiftSwitchView.visibility = View.VISIBLE
            PromotionManager.showGift(activity, mGiftSwitchView)
        } else {
            mGiftSwitchView.visibility = View.GONE
        }

        // Must come before the observers register: observeForever delivers a value that is already
        // set at once, and the observers write into this lateinit field.
        timeDetailHeaderData = MediaHeader()
        // Only stores the index; the next emission from another observer publishes it.
        GalleryLiveData.showingIndex.observe(viewLifecycleOwner) {
            timeDetailHeaderData.showingIndex = it
        }

        GalleryLiveData.title.observeForever(titleObserver)
        GalleryLiveData.subtitle.observeForever(subtitleObserver)
        GalleryLiveData.mediaList.observeForever(mediaObserver)
        GalleryLiveData.selection.observeForever(timeObserver)

        childFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, MediaSortFragment.newInstance())
        }.commit()

    }

    private val titleObserver = Observer<String> {
        timeDetailHeaderData.title = it
        GalleryLiveData.header.value = timeDetailHeaderData
    }

    private val subtitleObserver = Observer<String> {
        timeDetailHeaderData.subTitle = it
        GalleryLiveData.header.value = timeDetailHeaderData
    }

    /**
     * Counts images and videos; items of other types count as neither. For example, 3 images and 0
     * videos use photos_count, 0 and 2 use videos_count, and mixed counts or an empty list (0 and
     * 0) use media_count with both numbers.
     */
    private val mediaObserver = Observer<List<MediaItem>> {
        var photosCount = 0
        var videosCount = 0

        it.forEach { mediaItem ->
            if (mediaItem is ImageItem) {
                photosCount++
            } else if (mediaItem is VideoItem) {
                videosCount++
            }
        }

        when {
            photosCount != 0 && videosCount == 0 -> {
                timeDetailHeaderData.count = getString(R.string.photos_count, photosCount)
            }

            photosCount == 0 && videosCount != 0 -> {
                timeDetailHeaderData.count = getString(R.string.videos_count, videosCount)
            }

            else -> {
                timeDetailHeaderData.count =
                    getString(
                        R.string.media_count,
                        photosCount,
                        videosCount
                    )
            }
        }


        GalleryLiveData.header.value = timeDetailHeaderData
    }

    private val timeObserver = Observer<TimeItem> {
        timeDetailHeaderData.timeItem = it
        GalleryLiveData.header.value = timeDetailHeaderData
    }

}
