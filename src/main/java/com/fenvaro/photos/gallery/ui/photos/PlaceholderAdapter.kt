/*
 * Supplies exactly one row, inflated from the placeholder layout with nothing bound, which
 * MediaBrowseFragment appends after the media list inside its ConcatAdapter to leave blank space
 * at the bottom.
 */
package com.fenvaro.photos.gallery.ui.photos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.gallery.lib.core.res.R

class PlaceholderAdapter : RecyclerView.Adapter<PlaceholderAdapter.PlaceholderHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceholderHolder =
        PlaceholderHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.placeholder, parent, false)
        )

    override fun onBindViewHolder(holder: PlaceholderHolder, position: Int) {
        //nothing
    }

    override fun getItemCount(): Int = 1

    inner class PlaceholderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
