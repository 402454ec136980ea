package app.ui

/** Pictures of the gallery: album covers without media, the thumbnail placeholder, back. */
object DrawableRes {
    const val emptyFavorite = R.mipmap.ui_background_favorites
    const val placeholder = R.mipmap.default_glide_placeholder
    const val recentAlbum = R.mipmap.ui_background_recent
    const val recycleBin = R.drawable.album_recycle_bin
    const val ic_back = R.drawable.ic_back
}
