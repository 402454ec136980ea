package app.ui

/** Layouts of the gallery's detail screen, info sheet, bottom bar, album cells and dialogs. */
object LayoutRes {
    const val detailLayout = R.layout.activity_gallery_detail
    const val detailFragment = R.layout.fragment_gallery_detail
    const val media_detail_sheet = R.layout.media_detail_sheet
    const val bottom_control_bar = R.layout.bottom_control_bar
    const val dialog_delete_check = R.layout.dialog_delete_check
    const val DELETE_CHECK_DIALOG = R.layout.dialog_delete_check
    const val PROGRESS_DIALOG = R.layout.dialog_progressbar
    const val albumItemList = R.layout.item_album
    const val albumItemGrid = R.layout.item_album
    const val picker = R.layout.activity_picker
}
