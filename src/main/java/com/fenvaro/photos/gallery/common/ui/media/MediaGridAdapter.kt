package com.fenvaro.photos.gallery.common.ui.media

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.common.R
import com.fenvaro.photos.gallery.common.bean.MediaHeader
import app.ui.callback.OnItemClickListener
import app.ui.callback.OnItemLongClickListener
import app.ui.callback.OnPositionChangedListener
import com.fenvaro.photos.gallery.common.widget.TimeDetailHeader
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.SectionItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

import app.gallery.source.util.DateUtils
import app.gallery.source.util.GalleryFeatureFlags

/**
 * Grid adapter over a mixed list: media items, date group headers, one search header and one time
 * detail header, with the view type picked from each item's class.
 */
class MediaGridAdapter<T : MediaObject>(
    private val clickListener: OnItemClickListener?,// Click listener for items
    private val longClickListener: OnItemLongClickListener?,// Long click listener for items
    private val onSelectDayListener: OnPositionChangedListener, // Listener for day selection changes
    private val selectedIndices: List<Int>, // List of selected indices
    private val selectedDayMap: Map<String, List<MediaItem>>, // Map of selected days and their media items
    private val requestBuilder: RequestBuilder<Drawable>, // Glide request builder for loading images
    private var imageSize: Int, // Passed to preload requests
    differListener: AsyncListDiffer.ListListener<T> // Listener for list changes
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ListPreloader.PreloadModelProvider<T> {

    /** Control whether to display select mode or not */
    var selectMode = false
        set(value){
            // Every row's checkbox and zoom icon depend on this flag, so the whole range from 0 to
            // getItemCount() is passed on.
            field = value
            notifyItemRangeChanged(0, getItemCount())
        }

    var selectionMode: Int? = null
    // Store the media items to be displayed
    // On Android 10 the list is kept here instead of in the differ
    private val items = mutableListOf<T>()
    // Whether the search button is enabled
    var headerEnabled = true
    /**
     * Neither count is part of getItemCount(); they only feed headerAndFooterCount.
     */
    var headerCount = 0
    var footerCount = 0
    // Skips the refresh after the first list submission
    private var initialLayoutPending = true
    // Diff callback for List Differ
    private val diffCallback = MediaItemDiffCallback<T>()
    // List Differ
    private val differ = AsyncListDiffer(this, diffCallback).apply {
        // On Android 10 the differ never receives a list, so the listener is left off there. The
        // same SDK check guards currentList and setMediaList, and all three must change together.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            addListListener(differListener)
        }
    }
    // RecyclerView reference
    private var recyclerView: RecyclerView? = null

    /** Items currently shown; Android 10 uses the plain list instead of the differ */
    val currentList: List<T> get() = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) items else differ.currentList

    /** Total of the header and footer counts */
    val headerAndFooterCount get() = headerCount + footerCount

    // Call when the adapter is attached to a RecyclerView
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    // Binds the item at the position to its holder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MediaGridAdapter<*>.MediaViewHolder -> {
                val mediaItem = getItem(position) as MediaItem
                holder.bindMedia(mediaItem)
            }
            is MediaGridAdapter<*>.GroupHeaderViewHolder -> {
                val timeLineGroupItem = getItem(position) as TimeLineGroupItem
                holder.bindGroup(timeLineGroupItem)
            }
            is MediaGridAdapter<*>.TimeDetailHeaderViewHolder -> {
                val header = getItem(position) as MediaHeader
                val timeDetailHeader = holder.itemView as TimeDetailHeader
                timeDetailHeader.setData(header)
            }
            is MediaGridAdapter<*>.SearchViewHolder -> {
                val sectionItem = getItem(position) as SectionItem
                holder.countView.text =
                    holder.countView.context.getString(R.string.search_header_count, sectionItem.count, sectionItem.index)
                // The search button is hidden when the header item is not checked.
                if (!sectionItem.isChecked()) {
                    holder.searchButton.visibility = View.GONE
                } else {
                    holder.searchButton.visibility = View.VISIBLE
                }
                holder.searchButton.isEnabled = headerEnabled
                // A disabled button is drawn at 30% opacity.
                if (headerEnabled) {
                    holder.searchButton.alpha = 1f
                }else{
                    holder.searchButton.alpha = 0.3f
                }
            }
        }
    }

    // Creates the holder for the view type
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> GroupHeaderViewHolder(
                inflater.inflate(
                    R.layout.media_grid_title,
                    parent,
                    false
                )
            )
            2 -> SearchViewHolder(
                inflater.inflate(
                    R.layout.media_grid_search,
                    parent,
                    false
                )
            )
            3 -> TimeDetailHeaderViewHolder(TimeDetailHeader(parent.context))
            else -> MediaViewHolder(
                inflater.inflate(
                    R.layout.media_grid_image,
                    parent,
                    false
                )
            )
        }
    }

    // Call when the adapter is detached from a RecyclerView
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    // Find the index of a media item in the list
    fun indexOfItem(mediaItem: MediaItem): Int {
        // Linear scan by mediaId that returns the first match. Header and group items are skipped,
        // and -1 means no media item has that id.
        val list = currentList
        list.forEachIndexed { index, mediaObject ->
            if (mediaObject is MediaItem) {
                if (mediaItem.mediaId == mediaObject.mediaId) {
                    return index
                }
            }
        }
        return -1
    }

    // Get the item at a specific position
    // Returns the item at the specified position or null if the position is out of bounds
    fun getItem(position: Int): T? {
        // Negative or too-large positions give null instead of throwing.
        return if (position in 0 until currentList.size) {
            currentList[position]
        } else {
            null
        }
    }

    // Items to preload: the given position and up to four after it
    override fun getPreloadItems(position: Int): List<T> {
        val result = mutableListOf<T>()
        // With 10 items and position 3: itemCount is 6, capped to 4, and positions 3..7 are
        // preloaded. At the last position, 9, itemCount is 0, so only position 9 is returned.
        val itemCount = getItemCount() - (position + 1)
        val additionalItems = if (itemCount >= 4) 4 else itemCount
        val endPosition = position + additionalItems

        for (i in position..endPosition) {
            getItem(i)?.let { result.add(it) }
        }

        return result
    }

    // Preload request for a media item
    override fun getPreloadRequestBuilder(item: T): RequestBuilder<*>? {
        // Only media items have a URI to load. Any other item returns null, so nothing is
        // preloaded for it.
        return if (item is MediaItem) {
            requestBuilder.load(item.getMediaUri()).override(imageSize)
        } else {
            null
        }
    }

    // Get the total number of items
    override fun getItemCount(): Int {
        // Header and footer counts are not added; the list already holds its header items.
        return currentList.size
    }

    // Call when the adapter is set to a new list of media items
    @SuppressLint("NotifyDataSetChanged")
    fun setMediaList(mediaList: List<T>) {
        // On Android 10, replace the plain list and notify instead of using the differ
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On Android 10 the list is replaced outright and every row is rebound, with no
            // diffing.
            items.clear()
            items.addAll(mediaList)
            notifyDataSetChanged()
        } else {
            // This is not Android 10, Use differ for other system versions
            differ.submitList(mediaList){
                // This callback runs once the differ has committed the new list. The first
                // submission stops here; later ones continue.
                if (initialLayoutPending) {
                    initialLayoutPending = false
                    return@submitList
                }
                recyclerView?.let { rv ->
                    rv.post {
                        rv.invalidateItemDecorations()
                        val layoutManager = rv.layoutManager
                        if (layoutManager is GridLayoutManager) {
                            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                            val endPosition = layoutManager.findLastVisibleItemPosition()
                            // The visible range is only passed on while its end lies inside the
                            // new list.
                            if (endPosition < mediaList.size){
                                notifyItemRangeChanged(firstVisibleItemPosition, endPosition - firstVisibleItemPosition + 1)
                            }
                        }
                    }
                }
            }
        }
    }

    // Return different stable ids for each item type
    override fun getItemId(position: Int): Long {
        // Ids follow the view type. The fixed ids -1 and -2 stay unique only while the list holds
        // at most one search header and one time detail header.
        return when (getItemViewType(position)) {
            0 -> (getItem(position) as MediaItem).mediaId.toLong()// MediaItem ID based on mediaId
            1 -> (getItem(position) as TimeLineGroupItem).id// TimeLineGroupItem ID based on id
            2 -> -1L // SectionItem (Search)
            3 -> -2L // MediaHeader
            else -> -999L
        }
    }

    // Return the view type for each item
    override fun getItemViewType(position: Int): Int {
        // Unlike getItem, this indexes currentList directly, so an out-of-range position throws.
        // The numbers must match onCreateViewHolder: 0 media, 1 group, 2 search, 3 time detail.
        return when (currentList[position]) {
            is SectionItem -> 2
            is TimeLineGroupItem -> 1
            is MediaHeader -> 3
            else -> 0
        }
    }

    // Item comparison for the differ
    class MediaItemDiffCallback<T : MediaObject> : DiffUtil.ItemCallback<T>() {
        /**
         * Media items compare by equality and groups by date. Any two SectionItem items count
         * as the same item, and items of different kinds never match.
         */
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
            if (oldItem is MediaItem && newItem is MediaItem)
                return oldItem == newItem
            if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem)
                return oldItem.date == newItem.date
            if (oldItem is SectionItem && newItem is SectionItem)
                return true
            return false
        }
        /**
         * Gives the same answers as the item check above, so a SectionItem is never reported as
         * changed.
         */
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
            if (oldItem is MediaItem && newItem is MediaItem)
                return oldItem == newItem
            if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem)
                return oldItem.date == newItem.date
            if (oldItem is SectionItem && newItem is SectionItem)
                return true
            return false
        }
    }

    // Holder for search view
    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Shows the media count
        val countView: TextView = itemView.findViewById(R.id.tv_media_count)
        // Search button
        val searchButton: TextView = itemView.findViewById(R.id.btn_search)

        init {
            itemView.tag = "SearchViewHolder"
            searchButton.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    if (view != null)
                        // Reports position 0 whatever the holder's adapter position is.
                        clickListener?.onItemClick(view, 0)
                }
            })
        }
    }

    // Holder for time detail header
    inner class TimeDetailHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Holder for group header
    inner class GroupHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        // Group title
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        // View to toggle selection for the group
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.welnenor_checkbox)

        // Bind the group data to the views
        fun bindGroup(timeLineGroupItem: TimeLineGroupItem) {
            titleView.text = timeLineGroupItem.dateText
            if (selectMode) {
                checkBox.setButtonDrawable(R.drawable.group_checkbox_button)
                // A group shows as checked when the number of selected items stored under its
                // dateText equals its dayItemCount.
                checkBox.isChecked = selectedDayMap[timeLineGroupItem.dateText]?.size == timeLineGroupItem.dayItemCount
                checkBox.visibility = View.VISIBLE
                checkBox.setOnClickListener(this)
            } else {
                checkBox.visibility = View.GONE
            }
        }

        // Handle the click events for the group header
        override fun onClick(view: View?) {
            if (view is AppCompatCheckBox){
                val dayItemCount = (getItem(adapterPosition) as TimeLineGroupItem).dayItemCount
                // The range starts right after the header. With adapterPosition at 5 and a dayItemCount of 3, the
                // listener receives 6 and 9.
                onSelectDayListener.onPositionChanged(adapterPosition + 1, adapterPosition + dayItemCount + 1, view.isChecked)
            }
        }
    }

    // Holder for displaying media items and their selection state
    inner class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        // Displays the thumbnail of the media item
        val imageView: ImageView = itemView.findViewById(R.id.iv_image)
        // Overlay shown while the item is checked
        private val selectOverlay: View = itemView.findViewById(R.id.select_overlay)
        // Favorite badge
        private val favoriteIcon: ImageView = itemView.findViewById(R.id.iv_favorite)

        // CheckBox for selecting the media item
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_select)
        // Zoom icon shown in select mode
        private val zoomIcon: AppCompatImageView = itemView.findViewById(R.id.welnenor_zoom_icon)
        // Remaining days before the item leaves the recycle bin
        private val dayLabel: AppCompatTextView = itemView.findViewById(R.id.welnenor_recycler_day)
        private val durationView: TextView = itemView.findViewById(R.id.welnenor_video_duration)

        init {
            checkBox.setOnCheckedChangeListener(this)
            imageView.setOnClickListener(this)
            imageView.setOnLongClickListener(this)
        }

        // Bind the media data to the views
        fun bindMedia(mediaItem: MediaItem) {
            itemView.tag = mediaItem.mediaId
            requestBuilder.load(mediaItem.getMediaUri()).error(R.mipmap.media_image_default).into(imageView)
            // The transition name is the media id, so each shared-element view is matched by item.
            imageView.transitionName = mediaItem.mediaId.toString()
            // Show/hide the media item selection mode
            if (selectMode) {
                checkBox.visibility = View.VISIBLE
                // Selection mode 1 keeps the checkbox hidden even in select mode, but its
                // background and check state are still set.
                if (selectionMode == 1)
                    checkBox.visibility = View.GONE
                checkBox.setBackgroundResource(R.drawable.select_checkbox_background)
                zoomIcon.visibility = View.VISIBLE
                // Setting isChecked fires onCheckedChanged, which shows or hides the overlay to
                // match.
                checkBox.isChecked = selectedIndices.contains(layoutPosition)
                // When in selection mode, listen for zoom icon clicks
                zoomIcon.setOnClickListener(this)
                zoomIcon.setImageResource(R.mipmap.zoom_icon)
            } else {
                checkBox.visibility = View.GONE
                zoomIcon.visibility = View.GONE
                // Hide the select overlay outside select mode
                selectOverlay.visibility = View.GONE
            }
            if (mediaItem.favorite && !mediaItem.inRecycleBin){
                favoriteIcon.visibility = View.VISIBLE
                favoriteIcon.setImageResource(R.drawable.favorite_badge)
            }else {
                favoriteIcon.visibility = View.GONE
            }
            if (mediaItem is VideoItem) {
                durationView.text = DateUtils.formatDuration(mediaItem.duration)
                durationView.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE, so the view keeps its space in the layout.
                durationView.visibility = View.INVISIBLE
            }
            
            if (mediaItem.inRecycleBin) {
                dayLabel.visibility = View.VISIBLE
                val date: Long = mediaItem.modifiedTime
                val currentTime = System.currentTimeMillis()
                // With the feature, modifiedTime is read as the expiry moment. Without it, the
                // count runs 15 days from modifiedTime: if toDays gives 12, then 15 - 12 = 3 days
                // remain.
                val remainingDays = if (GalleryFeatureFlags.FeatureSupport.isSupported()) {
                    DateUtils.toDays(date - currentTime)
                } else {
                    15 - DateUtils.toDays(currentTime - date)
                }
                // Three days or fewer are shown in red. The count can reach zero or go negative,
                // and such values use the singular label.
                if (remainingDays <= 3) {
                    dayLabel.setTextColor(Color.RED)
                } else {
                    dayLabel.setTextColor(Color.WHITE)
                }
                dayLabel.text = if (remainingDays > 1) {
                    "$remainingDays ${itemView.context.resources.getString(R.string.recycle_days_left)}"
                } else {
                    "$remainingDays ${itemView.context.resources.getString(R.string.recycle_day_left)}"
                }
            } else {
                dayLabel.visibility = View.GONE
            }
        }

        // Handle the check state of the CheckBox
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                selectOverlay.visibility = View.VISIBLE
            } else {
                selectOverlay.visibility = View.GONE
            }
        }

        override fun onClick(view: View?) {
            if (view != null) {
                clickListener?.onItemClick(view, bindingAdapterPosition)
            }
        }

        override fun onLongClick(view: View?): Boolean {
            if (view != null) {
                longClickListener?.onItemLongClick(view, bindingAdapterPosition)
            }
            // Returning false leaves the long press unconsumed, so a click can still follow on
            // release.
            return false
        }
    }
}
