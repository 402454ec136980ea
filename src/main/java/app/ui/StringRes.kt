/*
 * Gives the gallery's string resources short constant names for the detail screen and its dialogs;
 * each value is a resource id to pass to getString or setText, not the text itself.
 */
package app.ui

/** Texts of the gallery's detail screen, info sheet and bottom bar. */
object StringRes {
    const val loadFailed = R.string.load_failed
    const val media_unreadable = R.string.media_unreadable
    const val not_available = R.string.not_available
    const val share_chooser_title = R.string.share_chooser_title
    const val cancel = R.string.cancel
    const val confirm = R.string.confirm
    const val delete = R.string.delete
    /**
     * Each dialog action's message sits beside it: delete, decrypt, move to private and recover.
     */
    const val delete_message = R.string.delete_message
    const val delete_recycled_message = R.string.delete_recycled_message
    const val decrypt_message = R.string.decrypt_message
    const val move = R.string.move
    const val move_to_private_message = R.string.move_to_private_message
    const val recover_message = R.string.recover_message
    const val pick_album = R.string.pick_album
    const val pick_media = R.string.pick_media
}
