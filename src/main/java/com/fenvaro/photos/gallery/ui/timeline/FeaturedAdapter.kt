/*
 * Binds one card for each inner list of media items. The cover always comes from the first item
 * through Glide, and featuredType chooses the text: type 1 shows a title and a time range, and
 * type 2 shows the featured path. Clicks report the holder's adapter position to the given
 * listener.
 */
package com.fenvaro.photos.gallery.ui.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.callback.OnItemClickListener
import app.gallery.lib.core.res.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Every inner list must be non-empty, because binding indexes element 0; for a featuredType other
 * than 1 or 2, only the cover is set.
 */
class FeaturedAdapter(
    private val mediaCollection: List<List<MediaItem>>,
    private val featuredType: Int,
    private val onItemClickListener: OnItemClickListener,
) :
    RecyclerView.Adapter<FeaturedAdapter.FeaturedViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturedViewHolder {
        return FeaturedViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.featured_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FeaturedViewHolder, position: Int) {
        holder.bindCollection(mediaCollection[position])
    }

    override fun getItemCount(): Int {
        return mediaCollection.size
    }


    inner class FeaturedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        private val coverImage: AppCompatImageView = itemView.findViewById(R.id.image_cover)
        val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val subTitleView: AppCompatTextView = itemView.findViewById(R.id.tv_sub_title)

        init {
            itemView.setOnClickListener(this)
        }

        fun bindCollection(collection: List<MediaItem>) {
            when (featuredType) {
                1 -> {
                    titleView.text = collection[0].titleText
                    //取collection.first()为开始时间,collection.last()为结束时间
                    val startTime = collection.first().timeText
                    val endTime = collection.last().timeText
                    subTitleView.text = if (startTime == endTime) {
                        startTime
                    } else {
                        "$startTime~$endTime"
                    }
                }
                2 -> {
                    // Only the first item's type decides the text; this branch sets no title, and
                    // an item of neither featured type leaves the subtitle unchanged.
                    val mediaItem = collection[0]
                    when (mediaItem) {
                        is FeaturedImageItem -> {
                            subTitleView.text = mediaItem.featuredPath
                        }
                        is FeaturedVideoItem -> {
                            subTitleView.text = mediaItem.featuredPath
                        }
                    }
                }
            }

            Glide.with(itemView)
                .load(collection[0].mediaUri)
                .into(coverImage)
        }

        /**
         * bindingAdapterPosition is the position within this adapter and is NO_POSITION (-1) while
         * the holder is not bound.
         */
        override fun onClick(view: View?) {
            view?.let {
                onItemClickListener.onItemClick(it, bindingAdapterPosition)
            }
        }
    }
}
