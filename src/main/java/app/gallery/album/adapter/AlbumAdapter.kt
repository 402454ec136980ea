/*
 * Shows a list of albums either as list rows or as grid cells, and keeps a selection mode in which
 * rows can be ticked. A long press turns selection mode on, but only when a long-click listener is
 * set; the pressed row becomes the first selected row. After that, each click adds or removes the
 * clicked position in selectedPositions. Every change to the selection posts a
 * SelectSizeChangeEvent on the default EventBus with the selected count and the item count.
 * Whatever the mode, each click is also passed to mOnItemClickListener with the position stored in
 * the row's tag.
 */
package app.gallery.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.DrawableRes
import app.ui.IdRes
import app.ui.LayoutRes
import app.ui.callback.OnItemClickListener
import app.ui.callback.OnItemLongClickListener
import app.ui.event.SelectSizeChangeEvent
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import org.greenrobot.eventbus.EventBus

/**
 * viewType is fixed for the adapter's lifetime: 0 inflates the list layout, and any other value
 * inflates the grid layout for every row.
 */
class AlbumAdapter(
    private val mDataList: List<AlbumItem>,
    private val mOnItemClickListener: OnItemClickListener,
    private val viewType: Int = 0
) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>(), View.OnClickListener {

    /**
     * Holds indices into mDataList in the order they were selected, not the albums themselves, so
     * they are only valid while the list keeps its order.
     */
    private val selectedPositions : MutableList<Int> = mutableListOf()

    private var selectionMode: Boolean = false

    /**
     * While this is null, a long press is not consumed and selection mode cannot be entered by
     * long press.
     */
    private var itemLongClickListener: OnItemLongClickListener? = null

    fun getAlbum(position: Int): AlbumItem {
        return mDataList[position]
    }

    /**
     * It is an inner class so that bind and the click handlers can read and change the adapter's
     * selectedPositions and selectionMode directly.
     */
    inner class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),  android.view.View.OnClickListener, android.view.View.OnLongClickListener {
        // 实例属性，用于缓存 View，以减少 findViewById 的调用
        private val thumb: ImageView = itemView.findViewById(IdRes.albumItemThumbnail)
        private val videoIndicator: AppCompatImageView = itemView.findViewById(IdRes.albumVideoIndicator)
        private val favoriteIcon: AppCompatImageView = itemView.findViewById(IdRes.albumFavorite)
        private val title: TextView = itemView.findViewById(IdRes.albumItemTitle)
        private val countView: TextView = itemView.findViewById(IdRes.albumItemCount)
        private val checkBox: AppCompatCheckBox = itemView.findViewById(IdRes.albumCheckbox)
        fun bind(albumItem: AlbumItem, position: Int) {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            // The checkbox does not take touches, so a tap anywhere on the row reaches the
            // itemView's onClick, which toggles the selection.
            checkBox.isClickable = false

            // 获取 Context 可以从 itemView 或直接使用 title
            val context: Context = title.context

            title.text = albumItem.getLocalizedTitle(context)
            countView.text = albumItem.totalCount.toString()

            // Type 2 means a video album and gets the video indicator; rows are recycled, so every
            // other type must hide it again.
            if (albumItem.type == 2) {
                // Video type, show video indicator
                videoIndicator.visibility = View.VISIBLE
            } else {
                videoIndicator.visibility = View.GONE
            }

            val requestManager = Glide.with(thumb)

            // Hidden on each bind because rows are reused; only a favourites album with a non-zero
            // count shows it again below.
            favoriteIcon.visibility = View.GONE

            // The checkbox's state is read from selectedPositions, so it reflects the selection
            // only after the row is rebound.
            if (isSelectionMode()) {
                checkBox.visibility = View.VISIBLE
                checkBox.isChecked = selectedPositions.contains(position)
            } else {
                checkBox.visibility = View.GONE
            }

            when (albumItem.type) {
                // Favorites
                3 -> {
                    // An empty favourites album shows a fixed drawable instead of a cover.
                    if (albumItem.totalCount == 0) {
                        requestManager.load(DrawableRes.emptyFavorite).into(thumb)
                    } else {
                        // The cover loads only when both the cover and its signature key are
                        // non-null.
                        albumItem.cover?.let { coverItem ->
                            coverItem.getSignatureKey()?.let { key ->
                                requestManager
                                    .load(coverItem.getMediaUri())
                                    .error(DrawableRes.placeholder)
                                    .signature(key)
                                    .into(thumb)
                            }
                        }
                        // The favourite badge is shown whenever the count is non-zero, even if no
                        // cover was loaded.
                        favoriteIcon.visibility = View.VISIBLE
                    }
                }

                // Recently added
                4 -> {
                    requestManager.load(DrawableRes.recentAlbum).into(thumb)
                }

                // Trash bin
                5 -> {
                    // Type 5 (trash) never shows a checkbox, matching onClick, which refuses to
                    // select it.
                    checkBox.visibility = View.GONE
                    // For trash, the count slot shows name2 followed by "..." instead of a number.
                    countView.text = albumItem.name2 + "..."
                    requestManager.load(DrawableRes.recycleBin).into(thumb)
                }

                else -> {
                    // Default case: cover image exists
                    albumItem.cover?.let { coverItem ->
                        requestManager
                            .load(coverItem.getMediaUri())
                            .error(DrawableRes.placeholder)
                            .signature(coverItem.getSignatureKey())
                            .into(thumb)
                    }
                }
            }

            // The bind-time position is stored here and later given to mOnItemClickListener, while
            // the selection logic uses adapterPosition.
            itemView.tag = position
        }

        override fun onClick(v: View?) {
            // Skips selection when adapterPosition returns -1.
            if (isSelectionMode() && adapterPosition != -1) {
                val album = getAlbum(adapterPosition)
                // The trash bin album cannot be selected
                if (album.type != 5) {
                    // Checking contains first keeps each position in the list at most once;
                    // Kotlin's remove on a MutableList<Int> removes the value, not the index.
                    if (selectedPositions.contains(adapterPosition)) {
                        selectedPositions.remove(adapterPosition)
                    } else {
                        selectedPositions.add(adapterPosition)
                    }
                    // Rebinding this row redraws its checkbox from selectedPositions.
                    this@AlbumAdapter.notifyItemChanged(adapterPosition)
                    // The total is getItemCount(), which counts the trash album too, even though
                    // it can never be selected.
                    EventBus.getDefault()
                        .post(SelectSizeChangeEvent(selectedPositions.size, getItemCount()))
                }
            }

            // Runs in both modes, so in selection mode the listener is called after the toggle and
            // the event.
            v?.let { mOnItemClickListener.onItemClick(it, it.tag as Int) }
        }

        /**
         * Returns true whenever a long-click listener is set, so a long press is consumed even
         * when selection mode is already on and nothing changes.
         */
        override fun onLongClick(v: View?): Boolean {
            val longClickListener = itemLongClickListener
            if (longClickListener != null) {
                if (!isSelectionMode()) {
                    // When entering selection mode, add the long-pressed position
                    if (adapterPosition != -1) {
                        selectedPositions.add(adapterPosition)
                    }
                    // Turning the mode on keeps the position added above and rebinds every row so
                    // that all checkboxes appear.
                    setSelectionMode(true) // This calls notifyDataSetChanged()
                    longClickListener.onItemLongClick(v!!, adapterPosition)
                    EventBus.getDefault()
                        .post(SelectSizeChangeEvent(selectedPositions.size, getItemCount()))
                }
                return true
            }
            return false
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * Disabling clears the selection, but enabling keeps any positions already stored.
     */
    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        if (!enabled) {
            selectedPositions.clear()
        }
        notifyDataSetChanged()
    }

    fun isSelectionMode(): Boolean {
        return selectionMode
    }

    /**
     * Results come in selection order: selecting position 3 and then position 1 gives [album 3,
     * album 1].
     */
    fun getSelectedAlbums(): MutableList<AlbumItem> {
        return selectedPositions.mapTo(mutableListOf()) { position ->
            getAlbum(position)
        }
    }

    fun getSelectedCount(): Int {
        return selectedPositions.size
    }

    /**
     * Adds every index, including a trash album that onClick would never add. It does not turn
     * selection mode on.
     */
    fun selectAll() {
        selectedPositions.clear()
        for (i in 0 until getItemCount()) {
            selectedPositions.add(i)
        }
        notifyDataSetChanged()
        EventBus
            .getDefault()
            .post(SelectSizeChangeEvent(selectedPositions.size, getItemCount()))
    }

    /**
     * Empties the selection but leaves selection mode on.
     */
    fun clearSelection() {
        selectedPositions.clear()
        notifyDataSetChanged()
        EventBus
            .getDefault()
            .post(SelectSizeChangeEvent(selectedPositions.size, getItemCount()))
    }

    fun setItemLongClickListener(itemLongClickListener: OnItemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        // The viewType parameter is ignored; the layout comes from the constructor's viewType.
        val layoutId = if (this.viewType == 0) {
            LayoutRes.albumItemList
        } else {
            LayoutRes.albumItemGrid
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.bind(mDataList[position], position)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }
}
