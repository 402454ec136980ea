/*
 * Gives the gallery's view ids short constant names, for the detail screen with its pager, bottom
 * bar and info sheet, the album cells and the picker screen; each holds the resource id, looked up
 * with findViewById or compared with a clicked view's id.
 */
package app.ui

/** View ids of the gallery's detail screen, info sheet, bottom bar and album cells. */
object IdRes {
    const val detailContainer = R.id.detail_container
    const val detailPager = R.id.detail_pager
    const val detailBottomBar = R.id.detail_bottom_bar
    /**
     * resolution, duration, device, location, focal_length and aperture also have a _layout id
     * below for the row that holds them; name, time, size and path have none.
     */
    const val name = R.id.info_name
    const val time = R.id.info_time
    const val location = R.id.info_location
    const val resolution = R.id.info_resolution
    const val duration = R.id.info_duration
    const val size = R.id.info_size
    const val path = R.id.info_path
    const val device = R.id.info_device
    const val focal_length = R.id.info_focal_length
    const val aperture = R.id.info_aperture
    const val resolution_layout = R.id.info_resolution_layout
    const val duration_layout = R.id.info_duration_layout
    const val device_layout = R.id.info_device_layout
    const val location_layout = R.id.info_location_layout
    const val focal_length_layout = R.id.info_focal_length_layout
    const val aperture_layout = R.id.info_aperture_layout
    /**
     * Each bottom-bar button id has a layout_ twin below, naming the container around that button.
     */
    const val detail_share = R.id.detail_share
    const val detail_edit = R.id.detail_edit
    const val detail_favorite = R.id.detail_favorite
    const val detail_delete = R.id.detail_delete
    const val detail_recovery = R.id.detail_recovery
    const val detail_decryption = R.id.detail_decryption
    const val detail_more = R.id.detail_more
    const val layout_detail_share = R.id.layout_detail_share
    const val layout_detail_edit = R.id.layout_detail_edit
    const val layout_detail_favorite = R.id.layout_detail_favorite
    const val layout_detail_delete = R.id.layout_detail_delete
    const val layout_detail_recovery = R.id.layout_detail_recovery
    const val layout_detail_decryption = R.id.layout_detail_decryption
    const val layout_detail_more = R.id.layout_detail_more
    const val detail_action_detail = R.id.detail_action_detail
    const val detail_action_move2Private = R.id.detail_action_move2Private
    const val detail_action_private = R.id.detail_action_private
    const val detail_action_setAsWallpaper = R.id.detail_action_setAsWallpaper
    const val detail_action_slideShow = R.id.detail_action_slideShow
    const val dialog_check_box = R.id.dialog_check_box
    /**
     * Same resource as dialog_check_box under a second name; the two constants are equal and
     * interchangeable.
     */
    const val DELETE_CHECK_BOX = R.id.dialog_check_box
    /**
     * The album cell ids; their constant names drop the prefix the resource names carry.
     */
    const val albumItemThumbnail = R.id.welnenor_album_item_thumbnail
    const val albumVideoIndicator = R.id.welnenor_album_video_indicator
    const val albumFavorite = R.id.welnenor_album_favorite
    const val albumItemTitle = R.id.welnenor_album_item_title
    const val albumItemCount = R.id.welnenor_album_item_count
    const val albumCheckbox = R.id.welnenor_album_checkbox
    const val selectOverlay = R.id.select_overlay
    /**
     * The picker screen's title, done button and list.
     */
    const val pickerTitle = R.id.picker_title
    const val pickerDone = R.id.picker_done
    const val pickerList = R.id.picker_list
}
