/*
 * Shows SearchResult entries as image cards in a RecyclerView using item_search_image. Each card
 * shows the first media item as a centre-cropped cover loaded through Glide, with the locality as
 * the title and the count as the subtitle. A tap goes to the given OnItemClickListener with the
 * row's adapter position.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.SearchResult
import lib.media.photos.gallery.common.R
import app.ui.callback.OnItemClickListener

class ImageSearchAdapter(
    private val results: List<SearchResult>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ImageSearchAdapter.ImageViewHolder>() {

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val cover: ImageView = itemView.findViewById(R.id.cover)
        private val mTitle: AppCompatTextView = itemView.findViewById(R.id.title)
        private val mSubTitle: AppCompatTextView = itemView.findViewById(R.id.sub_title)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(searchResult: SearchResult) {
            // Only the first item's mediaUri is used as the cover; with an empty list the cover
            // is cleared.
            if (searchResult.list.isNotEmpty()) {
                Glide.with(itemView).load(searchResult.list[0].getMediaUri()).centerCrop().into(cover)
            } else {
                // Clearing cancels any Glide load still pending for this recycled view, so a cover
                // from an earlier binding cannot arrive after the new data is shown.
                Glide.with(itemView).clear(cover)
                cover.setImageDrawable(null)
            }
            mTitle.text = searchResult.locality
            // The subtitle shows the count field as given, not the size of list.
            mSubTitle.text = searchResult.count.toString()
        }

        override fun onClick(view: View?) {
            view?.let { onItemClickListener.onItemClick(it, adapterPosition) }
        }
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // The position indexes straight into results, so it must stay within getItemCount.
        holder.bind(results[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_image,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return results.size
    }

}
