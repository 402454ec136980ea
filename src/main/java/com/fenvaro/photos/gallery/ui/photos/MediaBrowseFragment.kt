/*
 * Shows the date-grouped media timeline as a BaseMediaFragment, reading its switches from the
 * fragment arguments in onCreate and setting up the list in onViewReady. observeData rebuilds the
 * whole adapter list on each timeline emission, and can put one SectionItem first, built from the
 * view model's trashed and media counts. When the bottom option is set, the media adapter is
 * wrapped in a ConcatAdapter, and one placeholder row is appended after the first emission.
 * Entering or leaving selection mode posts a SelectModeChangeEvent on the default EventBus and
 * toggles the search button in the list header.
 */
package com.fenvaro.photos.gallery.ui.photos

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import app.ui.event.SelectModeChangeEvent
import app.gallery.lib.core.res.R
import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SectionItem
import org.greenrobot.eventbus.EventBus

class MediaBrowseFragment : BaseMediaFragment<MediaObject>() {
    companion object Factory {
        /**
         * Passes an existing argument bundle through; a null bundle leaves arguments unset, so
         * onCreate keeps the field defaults.
         */
        fun newInstance(bundle: Bundle?): MediaBrowseFragment {
            return MediaBrowseFragment().apply {
                bundle?.let { arguments = it }
            }
        }

        /**
         * The keys written here must match the ones onCreate reads back.
         */
        fun newInstance(
            enabledLongClick: Boolean = true,
            photosContainBottom: Boolean = false,
            containPrivate: Boolean = true,
        ): MediaBrowseFragment {
            return MediaBrowseFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("args-enabled-long-click", enabledLongClick)
                    putBoolean("args-photos-contain-bottom", photosContainBottom)
                    putBoolean("args-contain-private", containPrivate)
                }
            }
        }
    }

    /**
     * Returned by isTouchSelectEnabledOpen; it stays true when the argument is absent.
     */
    private var enableLongClick: Boolean = true
    /**
     * When true, the list gets a ConcatAdapter and a trailing placeholder row.
     */
    private var photosContainBottom = false
    /**
     * Combined with !isSimpleMode() into the SectionItem; setPrivateItemVisible only changes this
     * field, so the change shows at the next timeline emission.
     */
    private var privateItemVisible = true
    private var showHeader = true
    /**
     * Null until the first emission; once it is non-null, the placeholder has already been
     * appended.
     */
    private var placeholderAdapter: PlaceholderAdapter? = null
    private var concatAdapter: ConcatAdapter? = null

    override fun isTouchSelectEnabledOpen(): Boolean {
        return enableLongClick
    }

    override fun isBackHandledEnabled(): Boolean = false

    override fun isToolbarVisible(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to defaults that match the field initial values.
        arguments?.let {
            enableLongClick = it.getBoolean("args-enabled-long-click", true)
            photosContainBottom = it.getBoolean("args-photos-contain-bottom", false)
        }
    }

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        // Without the flag, the adapter installed by the base class stays in place.
        if (photosContainBottom) {
            // Isolated view types keep each child adapter's type ids apart, so the placeholder's
            // type cannot clash with the media adapter's types.
            val concatConfig =
                ConcatAdapter.Config.Builder()
                    .setIsolateViewTypes(true)
                    .setStableIdMode(ConcatAdapter.Config.StableIdMode.NO_STABLE_IDS)
                    .build()
            concatAdapter = ConcatAdapter(concatConfig).apply {
                addAdapter(mediaAdapter)
            }
            recyclerView.adapter = concatAdapter
        }
    }

    override fun isGroupedByDate(): Boolean {
        return true;
    }

    override fun hideSelectedController() {
        super.hideSelectedController()
        EventBus.getDefault().post(SelectModeChangeEvent(false))
        updateSearchButton(true)
    }

    override fun showSelectedController() {
        super.showSelectedController()
        EventBus.getDefault().post(SelectModeChangeEvent(true))
        //禁用搜索按钮
        updateSearchButton(false)
    }


    override fun updateShareList(item: MediaItem?) {
        viewModel.viewTimeLineDetail(item)
    }

    override fun reloadData() {
        viewModel.refreshTimeLine()
    }

    /**
     * The counts are set on the adapter before the SectionItem is built from them, so the two
     * agree; for example, trashedCount 3 and mediaCount 120 give SectionItem(3, 120, ...) at index
     * 0, followed by the grouped items.
     */
    override fun observeData() {
        viewModel.timeLineGroups.observe(viewLifecycleOwner) { list ->
            val mediaList = mutableListOf<MediaObject>()
            mediaAdapter.headerCount = viewModel.trashedCount
            mediaAdapter.footerCount = viewModel.mediaCount
            if (showHeader) {
                mediaList.add(
                    SectionItem(
                        mediaAdapter.headerCount,
                        mediaAdapter.footerCount,
                        privateItemVisible && !isSimpleMode()
                    )
                )
            }
            mediaList.addAll(list)
            mediaAdapter.setMediaList(mediaList)

            // The null check keeps repeated emissions from appending a second placeholder row.
            if (photosContainBottom && placeholderAdapter == null) {
                //底部占位
                placeholderAdapter = PlaceholderAdapter()
                concatAdapter?.addAdapter(placeholderAdapter!!)
            }
        }
    }

    fun setPrivateItemVisible(privateItemVisible: Boolean) {
        this.privateItemVisible = privateItemVisible
    }

    /**
     * Finds the header view by its tag; if that view is not attached at the moment, only
     * headerEnabled on the adapter is updated.
     */
    private fun updateSearchButton(isEnable: Boolean) {
        val searchViewHolder = recyclerView.findViewWithTag<View>("SearchViewHolder")
        searchViewHolder?.apply {
            findViewById<View>(R.id.btn_search).apply { isEnabled = isEnable }
        }
        mediaAdapter.headerEnabled = isEnable
    }


}
