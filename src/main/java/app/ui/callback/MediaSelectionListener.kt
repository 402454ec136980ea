/*
 * Callback that reports media items added to, removed from, or replaced in a selection.
 */
package app.ui.callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

interface MediaSelectionListener {
    fun onItemsAdded(addedList: MutableList<MediaItem>)
    fun onItemsRemoved(removedList: MutableList<MediaItem>)
    fun onItemsReplaced(oldList: MutableList<MediaItem>, newList: MutableList<MediaItem>)
}
