/*
 * Works in one of two modes at a time: showAlbums and showMedia each empty the other list, and
 * counting and binding check whether albums is non-empty to choose the mode. picked survives
 * showMedia calls but keeps only the items still in the new list. Each toggle sends the whole
 * picked list to onPickedChanged. Both modes use the same cell layout.
 */
package com.fenvaro.photos.gallery.common.ui.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.IdRes
import app.ui.LayoutRes
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Cells of the pickers: albums (title and count) or media (thumbnail, checked when picked). A tap
 * on an album reports it; a tap on a media cell toggles it while fewer than maxPicked are picked.
 */
internal class PickerGridAdapter(
    private val maxPicked: Int,
    private val onAlbumPicked: (AlbumItem) -> Unit,
    private val onPickedChanged: (List<MediaItem>) -> Unit
) : RecyclerView.Adapter<PickerGridAdapter.Cell>() {
    private val albums = mutableListOf<AlbumItem>()
    private val media = mutableListOf<MediaItem>()
    /**
     * Public so the hosting activity can read the final choice; items are appended, so the list is
     * in the order they were picked.
     */
    val picked = mutableListOf<MediaItem>()

    fun showAlbums(list: List<AlbumItem>) {
        albums.clear()
        albums.addAll(list)
        media.clear()
        notifyDataSetChanged()
    }

    fun showMedia(list: List<MediaItem>) {
        media.clear()
        media.addAll(list)
        albums.clear()
        // Relies on MediaItem equality: picks that are absent from the new list are dropped.
        picked.retainAll(list)
        notifyDataSetChanged()
    }

    /**
     * An empty albums list means media mode, so showAlbums with an empty list shows no cells,
     * because it also empties media.
     */
    override fun getItemCount(): Int = if (albums.isNotEmpty()) albums.size else media.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Cell =
        Cell(LayoutInflater.from(parent.context).inflate(LayoutRes.albumItemGrid, parent, false))

    override fun onBindViewHolder(holder: Cell, position: Int) {
        if (albums.isNotEmpty()) {
            val album = albums[position]
            holder.title.text = album.getLocalizedTitle(holder.itemView.context)
            holder.count.text = album.totalCount.toString()
            Glide.with(holder.thumb).load(album.cover?.getMediaUri()).into(holder.thumb)
            holder.overlay.visibility = View.GONE
            // Cells are reused, so the click listener is set again on every bind.
            holder.itemView.setOnClickListener { onAlbumPicked(album) }
        } else {
            val item = media[position]
            holder.title.text = item.fileName
            holder.count.text = ""
            Glide.with(holder.thumb).load(item.getMediaUri()).centerCrop().into(holder.thumb)
            holder.overlay.visibility = if (picked.contains(item)) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // Example: with maxPicked 9 and 9 picked, a tap on a tenth cell adds nothing,
                // though onPickedChanged still runs; unpicking one cell frees a place.
                if (picked.contains(item)) picked.remove(item) else if (picked.size < maxPicked) picked.add(item)
                // Uses the holder's current position, because the position captured at bind can be
                // out of date by the time of the tap.
                notifyItemChanged(holder.bindingAdapterPosition)
                onPickedChanged(picked)
            }
        }
    }

    class Cell(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb: ImageView = itemView.findViewById(IdRes.albumItemThumbnail)
        val title: TextView = itemView.findViewById(IdRes.albumItemTitle)
        val count: TextView = itemView.findViewById(IdRes.albumItemCount)
        val overlay: View = itemView.findViewById(IdRes.selectOverlay)
    }
}
