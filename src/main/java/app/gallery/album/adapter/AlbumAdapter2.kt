/*
 * Feeds a RecyclerView with album entries, picking one of three row layouts from each AlbumItem's
 * type: a create-album header, a footer with hidden and deleted counts, or an ordinary album tile.
 * Selection lives in the adapter as a mode flag plus a list of adapter positions. A long press on
 * a tile starts selection, and clicks then toggle positions; each change posts a
 * SelectSizeChangeEvent on the default EventBus carrying the selected and selectable counts.
 * getItemViewType also records where the header sits, and every selection rule rejects positions
 * at or before it, so selection relies on layout having already asked for view types. The span
 * lookup gives every row that is not a tile three spans.
 */
package app.gallery.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fenvaro.photos.gallery.data.bean.AlbumItem

import org.greenrobot.eventbus.EventBus

import app.gallery.media.simple.ui.R
import app.ui.callback.OnClickActionListener
import app.ui.callback.OnItemClickListener
import app.ui.callback.OnItemLongClickListener
import app.ui.callback.OnShowHideListener
import app.ui.event.SelectSizeChangeEvent

class AlbumAdapter2(
    private val mDataList: List<AlbumItem>,
    private val mOnItemClickListener: OnItemClickListener,
    private val mOnItemLongClickListener: OnItemLongClickListener,
    private val mCreateAlbumListener: OnClickActionListener,
    private val onGallery1BottomClick: OnShowHideListener
) : RecyclerView.Adapter<AlbumAdapter2.BaseViewHolder>() {

    /**
     * When true, taps on tiles toggle selection instead of only reporting a click; the
     * create-album button ignores taps.
     */
    private var selectionMode = false
    /**
     * Written only as a side effect of getItemViewType meeting a type 7 item, and 0 until then.
     * Every selection check excludes positions less than or equal to this value.
     */
    private var headerPosition = 0
    /**
     * Holds adapter positions, not items, so it refers to whatever sits at those positions in
     * mDataList when read.
     */
    private val selectedPositions: MutableList<Int> = ArrayList()

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * 创建 ViewHolder
     *
     * @param parent An [ViewGroup]
     * @param viewType An view type of int
     * @return An [BaseViewHolder]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // View type 0 is the create-album header, 2 the footer, and anything else an album tile;
        // the numbers must match what getItemViewType returns.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.create_album_layout, parent, false)
                CreateAlbumViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.album_bottom, parent, false)
                FooterViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_album, parent, false)
                AlbumViewHolder(view)
            }
        }
    }

    /**
     * 主要用于将数据绑定到视图
     *
     * @param holder A [BaseViewHolder]
     * @param position An position of int
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val albumItem = getItem(position)
        // getItem gives null for an out-of-range position, and in that case the holder keeps
        // whatever it showed before.
        if (albumItem != null) {
            holder.bindItem(albumItem, position)
        }
    }

    /**
     * 根据 position 获 ViewType 类型
     *
     * @param position An position of int
     */
    override fun getItemViewType(position: Int): Int {
        // An out-of-range position falls back to RecyclerView's default type 0, which
        // onCreateViewHolder inflates as the create-album layout.
        val albumItem = getItem(position) ?: return super.getItemViewType(position)
        // Album type 7 is the create-album header, 9 the bottom entry
        when (albumItem.type) {
            7 -> {
                headerPosition = position
                return 0
            }

            9 -> {
                return 2
            }

            else -> {
                return 1
            }
        }
    }

    /**
     * 基于 position 获取 [AlbumItem]
     *
     * @param index An index of int
     * @return An [AlbumItem]
     */
    fun getItem(index: Int): AlbumItem? {
        // The range check makes every caller null-safe for stale positions such as -1 or indexes
        // past a shrunken list.
        return if (mDataList.isEmpty() || index < 0 || index >= mDataList.size) null else mDataList[index]
    }

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    fun getSelectedItems(): List<AlbumItem> {
        // Positions that no longer index the list are dropped, so the result can be shorter than
        // getSelectedCount.
        return selectedPositions.mapNotNull { position -> getItem(position) }
    }

    fun getSelectedCount(): Int {
        return selectedPositions.size
    }

    /**
     * Counts items after the header whose type is neither 5 nor 8; those two types never show a
     * checkbox. Example: header at 0, then types 1, 5, 2, 8 at positions 1 to 4 gives 2.
     */
    fun countSelectableItems(): Int {
        var count = 0
        for (position in 0 until itemCount) {
            if (position <= headerPosition) {
                continue
            }

            val item = getItem(position)
            if (item != null && item.type != 5 && item.type != 8) {
                count++
            }
        }
        return count
    }

    fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return SpanSizeLookup()
    }

    /**
     * 更新选择状态，满足条件的item型状态更新
     */
    fun notifySelectionChanged() {
        selectedPositions.clear()

        // Despite the name, this selects every eligible position, using the same rule as
        // countSelectableItems, so both numbers in the posted event come out equal.
        for (position in 0 until itemCount) {
            if (position <= headerPosition) {
                continue
            }

            val item = getItem(position)
            if (item != null && item.type != 5 && item.type != 8) {
                selectedPositions.add(position)
            }
        }
        // Redraws all rows so every tile's checkbox and overlay reflect the new list.
        notifyDataSetChanged()
        EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, countSelectableItems()))
    }

    /**
     * 设置选择模式
     */
    fun setSelectionMode(isSelectionMode: Boolean) {
        this.selectionMode = isSelectionMode
        // Turning the mode on keeps existing positions, which lets onLongClick add the pressed
        // position first and still show it checked.
        if (!isSelectionMode) {
            selectedPositions.clear()
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    abstract inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindItem(albumItem: AlbumItem, position: Int)
    }

    internal inner class CreateAlbumViewHolder(itemView: View) : BaseViewHolder(itemView),
        View.OnClickListener {
        private val mBtnAlbumCreate: AppCompatTextView = itemView.findViewById(R.id.welnenor_action_create_album)

        override fun bindItem(albumItem: AlbumItem, position: Int) {
            mBtnAlbumCreate.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The create action is suppressed while items are being selected.
            if (!isSelectionMode()) mCreateAlbumListener.onAction()
        }
    }

    internal inner class SpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val itemViewType = getItemViewType(position)
            // Only tiles (type 1) take a single span; header, footer and fallback rows get 3, a
            // full row in a three-column grid.
            return if (1 == itemViewType) 1 else 3
        }
    }

    internal inner class AlbumViewHolder(itemView: View) : BaseViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {
        private val mIvAlbumThumbnail: ImageView = itemView.findViewById(R.id.welnenor_album_item_thumbnail)
        private val mIvAlbumDurationIcon: AppCompatImageView =
            itemView.findViewById(R.id.welnenor_album_video_indicator)
        private val mIvAlbumFavoriteIcon: AppCompatImageView =
            itemView.findViewById(R.id.welnenor_album_favorite)
        private val mTvAlbumName: TextView = itemView.findViewById(R.id.welnenor_album_item_title)
        private val mTvAlbumCount: TextView = itemView.findViewById(R.id.welnenor_album_item_count)
        private val selected: View = itemView.findViewById(R.id.select_overlay)
        private val checkedTextView: AppCompatCheckBox = itemView.findViewById(R.id.welnenor_album_checkbox)

        override fun bindItem(albumItem: AlbumItem, position: Int) {
            // Items of type 0 get neither listeners nor content, only the position tag set at the
            // end.
            if (albumItem.type != 0) {
                itemView.setOnClickListener(this)
                itemView.setOnLongClickListener(this)

                checkedTextView.isClickable = false

                val context = mTvAlbumName.context
                mTvAlbumName.text = albumItem.getLocalizedTitle(context)

                mTvAlbumCount.text = "${albumItem.totalCount}"
                if (albumItem.type == 2) mIvAlbumDurationIcon.visibility =
                    View.VISIBLE
                else mIvAlbumDurationIcon.visibility = View.GONE

                val requestManager = Glide.with(mIvAlbumThumbnail)
                mIvAlbumFavoriteIcon.visibility = View.GONE

                // The checkbox shows only in selection mode and only after the header; the overlay
                // follows its checked state.
                if (position > headerPosition && isSelectionMode()) {
                    checkedTextView.visibility = View.VISIBLE
                    checkedTextView.isChecked = selectedPositions.contains(position)

                    if (checkedTextView.isChecked) {
                        selected.visibility = View.VISIBLE

                    } else {
                        selected.visibility = View.GONE
                    }

                } else {
                    checkedTextView.visibility = View.GONE
                    selected.visibility = View.GONE
                }

                // Some album types show a fixed background, the rest their cover item
                when (albumItem.type) {
                    3 -> {
                        // An empty favourites album shows a fixed background loaded with no memory
                        // or disk caching. Otherwise the cover loads only when it has a signature
                        // key, and the favourite icon appears.
                        if (albumItem.totalCount == 0) {
                            requestManager.load(R.mipmap.ui_background_favorites)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(mIvAlbumThumbnail)
                        } else {
                            albumItem.cover?.let { mediaItem ->
                                mediaItem.getSignatureKey()?.let { key ->
                                    requestManager.load(mediaItem.getMediaUri()).error(R.mipmap.default_glide_placeholder)
                                        .signature(key)
                                        .into(mIvAlbumThumbnail)
                                }
                            }
                            mIvAlbumFavoriteIcon.visibility = View.VISIBLE
                        }
                    }

                    4 -> {
                        requestManager.load(R.mipmap.ui_background_recent)
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mIvAlbumThumbnail)
                    }

                    5 -> {
                        // Runs after the selection branch above, so types 5 and 8 hide the
                        // checkbox even in selection mode.
                        checkedTextView.visibility = View.GONE
                        // The count field shows name2 followed by an ellipsis instead of a number.
                        mTvAlbumCount.text = "${albumItem.name2}..."
                        requestManager.load(R.mipmap.album_background_privacy_space)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mIvAlbumThumbnail)
                    }

                    8 -> {
                        checkedTextView.visibility = View.GONE
                        requestManager.load(R.mipmap.album_background_privacy_permission)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(mIvAlbumThumbnail)
                    }

                    else -> {
                        albumItem.cover?.let { mediaItem ->
                            requestManager.load(mediaItem.getMediaUri()).error(R.mipmap.default_glide_placeholder)
                                .signature(mediaItem.getSignatureKey())
                                .into(mIvAlbumThumbnail)
                        }

                    }
                }
            }
            // onClick reads this tag back as the position it passes to mOnItemClickListener.
            itemView.tag = position
        }

        override fun onClick(v: View?) {
            val item = getItem(adapterPosition)
            // Toggling needs selection mode, a bound position after the header, and an item whose
            // type is neither 5 nor 8; only that row is redrawn.
            if (isSelectionMode() && adapterPosition != -1 && adapterPosition > headerPosition && item != null && item.type != 5 && item.type != 8) {
                if (selectedPositions.contains(adapterPosition)) {
                    selectedPositions.remove(adapterPosition)
                } else {
                    selectedPositions.add(adapterPosition)
                }
                this@AlbumAdapter2.notifyItemChanged(adapterPosition)
                EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, countSelectableItems()))
            }
            // This check does not depend on the mode, so a tap that toggles selection is also
            // forwarded to mOnItemClickListener.
            if (item == null || item.type == 0 || v == null) return
            mOnItemClickListener.onItemClick(v, v.tag as Int)
        }

        override fun onLongClick(v: View?): Boolean {
            // A long press starts selection only when it is off; during selection it returns false
            // and leaves the gesture unconsumed.
            if (!isSelectionMode() && adapterPosition != -1 && adapterPosition > headerPosition) {

                val item = getItem(adapterPosition)
                if (item != null && item.type != 5 && item.type != 8) {
                    // Added before setSelectionMode(true) so that the full redraw already shows
                    // this tile as checked.
                    selectedPositions.add(adapterPosition)
                    setSelectionMode(true)
                    mOnItemLongClickListener.onItemLongClick(v!!, adapterPosition)
                    EventBus.getDefault().post(SelectSizeChangeEvent(selectedPositions.size, countSelectableItems()))
                    return true
                }
            }
            return false
        }
    }

    internal inner class FooterViewHolder(itemView: View) : BaseViewHolder(itemView), View.OnClickListener {
        private val mTvDeletedCount: AppCompatTextView = itemView.findViewById(R.id.welnenor_album_delete_count)
        private val mTvHiddenCount: AppCompatTextView = itemView.findViewById(R.id.welnenor_album_privacy_count)

        /**
         * Listeners are attached once per holder, since they route by view id rather than by the
         * bound item.
         */
        init {
            val mClHidden = itemView.findViewById<View>(R.id.cl_hidden)
            mClHidden.setOnClickListener(this)

            val mClDeleted = itemView.findViewById<View>(R.id.cl_deleted)
            mClDeleted.setOnClickListener(this)
        }

        override fun bindItem(albumItem: AlbumItem, position: Int) {

            // The hidden count is read from videoCount and the deleted count from imageCount of
            // the footer item.
            mTvHiddenCount.text = albumItem.videoCount.toString()
            mTvDeletedCount.text = albumItem.imageCount.toString()
        }

        override fun onClick(v: View?) {
            // The hidden row triggers onShow and the deleted row onHide on the same listener.
            when(v?.id){
                R.id.cl_hidden->{
                    onGallery1BottomClick.onShow()
                }

                R.id.cl_deleted->{
                    onGallery1BottomClick.onHide()

                }
            }
        }
    }
}
