/*
 * Shows a fixed list of SearchResult entries as category rows in a RecyclerView.
 * onCreateViewHolder inflates item_search_category, and onBindViewHolder passes the entry at that
 * position to CategoryViewHolder.bind, which sets an icon, a highlighted title and the count. A
 * tap on a row goes to the given OnItemClickListener with the row's adapter position, which the
 * caller maps back to its own list.
 */
package com.fenvaro.photos.gallery.common.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.SearchResult
import lib.media.photos.gallery.common.R
import app.ui.callback.OnItemClickListener

class CategorySearchAdapter(
    private val results: List<SearchResult>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<CategorySearchAdapter.CategoryViewHolder>() {

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        private val mTvTitle: AppCompatTextView = itemView.findViewById(R.id.title)
        private val mTvCount: AppCompatTextView = itemView.findViewById(R.id.count)
        private val iconView: ImageView = itemView.findViewById(R.id.icon)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(searchResult: SearchResult) {
            when {
                // The icon depends on which field is set, and address is checked first. A result
                // with both address and month gets the location icon, while month only or neither
                // gets the time icon.
                searchResult.address != null -> {
                    iconView.setImageResource(R.drawable.ic_location)
                }
                searchResult.month != null -> {
                    iconView.setImageResource(R.drawable.ic_time)
                }
                else -> {
                    iconView.setImageResource(R.drawable.ic_time)
                }
            }
            // The highlight colour is resolved against the row's own context, so the current
            // theme's search_highlight value is used.
            mTvTitle.text = searchResult.highlight(ContextCompat.getColor(itemView.context, R.color.search_highlight))
            mTvCount.text = searchResult.count.toString()
        }

        override fun onClick(view: View?) {
            // adapterPosition is read when the tap happens rather than when the row is bound, so
            // it follows rows that have moved since binding.
            view?.let { onItemClickListener.onItemClick(it, adapterPosition) }
        }
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(results[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_category, parent, false))
    }

    /**
     * The count is the size of the list given to the constructor, and no method here replaces that
     * list.
     */
    override fun getItemCount(): Int {
        return results.size
    }

}
