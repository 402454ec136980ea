/*
 * Holds string resource ids for the gallery's album titles, one per album type, plus titles for
 * the primary and secondary albums.
 */
package lib.gallery.base.common.core

import filter.camera.snap.photo.video.panorama.R

/**
 * The titles of the gallery's built-in albums, by album type.
 */
object GalleryStrings {
    /**
     * These are resource ids, not text; resolve them with getString on a Context.
     */
    val albumType1Title = R.string.gallery_album_all
    val albumType2Title = R.string.gallery_album_videos
    val albumType3Title = R.string.gallery_album_favorites
    val albumType4Title = R.string.gallery_album_recycle_bin
    val albumType5Title = R.string.gallery_album_more
    val albumType6Title = R.string.gallery_album_recent
    val albumType8Title = R.string.gallery_album_private
    val primaryAlbumTitle = R.string.gallery_album_camera
    val secondaryAlbumTitle = R.string.gallery_album_pictures
}
