/*
 * Shows SearchResult entries as cards using the same item_search_image layout as
 * ImageSearchAdapter, but titles each card with year instead of locality. The cover is the first
 * media item loaded through Glide, the subtitle is the count, and a tap goes to the
 * OnItemClickListener with the adapter position.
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

class SearchResultAdapter(
    private val results: List<SearchResult>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder>() {

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val cover: ImageView = itemView.findViewById(R.id.cover)
        private val mTitle: AppCompatTextView = itemView.findViewById(R.id.title)
        private val mSubTitle: AppCompatTextView = itemView.findViewById(R.id.sub_title)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(searchResult: SearchResult) {
            // Only the first item's mediaUri is used as the cover; an empty list clears the cover.
            if (searchResult.list.isNotEmpty()) {
                Glide.with(itemView).load(searchResult.list[0].getMediaUri()).centerCrop().into(cover)
            } else {
                // Clearing cancels any Glide load still pending for this recycled view, so an
                // earlier binding's cover does not land on this row.
                Glide.with(itemView).clear(cover)
            }
            // Here year is the title, while the same layout shows locality in ImageSearchAdapter.
            mTitle.text = searchResult.year
            mSubTitle.text = searchResult.count.toString()
        }

        override fun onClick(view: View?) {
            view?.let { onItemClickListener.onItemClick(it, adapterPosition) }
        }
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        // The position indexes straight into results, so it must stay below results.size.
        holder.bind(results[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        return ResultViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_image,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // The count is fixed by the list passed in at construction.
        return results.size
    }

}
