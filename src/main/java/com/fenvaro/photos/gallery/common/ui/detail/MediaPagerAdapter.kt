/*
 * Feeds MediaDetailFragment pages to a ViewPager2 from a shared mutable list, using each mediaId
 * widened to Long as the stable item id. itemIds mirrors those ids so containsItem can tell
 * FragmentStateAdapter which saved fragments still belong. refreshItemIds must run after outside
 * changes to the list, while removeItem updates both lists and notifies.
 */
package com.fenvaro.photos.gallery.common.ui.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.data.bean.MediaItem

internal class MediaPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val detailList: MutableList<MediaItem>,
    private val pagerCallback: PagerCallback,
    private val onDismissListener: DismissFrameLayout.OnDismissListener
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    interface PagerCallback {
        fun onVideoCompleted();
        fun onTap();
        fun onPlaybackStarted(isFastPlay: kotlin.Boolean) {}
        fun isZoomed(): kotlin.Boolean;

        fun onMediaLoaded(mediaItem: MediaItem)
    }

    /**
     * Filled in init, so it matches the list only until the list changes outside removeItem or
     * refreshItemIds.
     */
    private var itemIds: MutableList<Long> = mutableListOf()
    private var userVisible = false;

    val isUserVisible: kotlin.Boolean get() = userVisible;

    init {
        refreshItemIds()
    }

    override fun containsItem(itemId: kotlin.Long): kotlin.Boolean {
        return itemIds.contains(itemId)
    }

    /**
     * The adapter's userVisible value is passed as the new fragment's drag flag.
     */
    override fun createFragment(position: kotlin.Int): Fragment {
        return MediaDetailFragment.newInstance(
            detailList[position],
            pagerCallback,
            onDismissListener,
            userVisible,
        )
    }

    fun refreshItemIds(){
        itemIds.clear();
        itemIds.addAll(detailList.map { it.mediaId.toLong() })
    }

    fun removeItem(mediaItem: MediaItem){
        itemIds.remove(mediaItem.mediaId.toLong())
        detailList.remove(mediaItem);
        notifyDataSetChanged();
    }

    override fun getItemCount(): kotlin.Int {
        return detailList.size
    }

    fun setUserVisible(visible: kotlin.Boolean) {
        userVisible = visible;
    }

    /**
     * Positions outside the list return -1; inside, the id is the item's mediaId.
     */
    override fun getItemId(position: Int): Long {
        if (position >= 0 && position < detailList.size) {
            return detailList[position].mediaId.toLong()
        }
        return -1L;
    }
}
