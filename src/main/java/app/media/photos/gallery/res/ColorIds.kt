package app.media.photos.gallery.res

import com.fenvaro.photos.gallery.common.R

/** Tints of the gallery's state-coloured icons and labels. */
object ColorIds {
    const val color_default = R.color.color_default
    const val color_non_enabled = R.color.color_non_enabled
    const val color_selected = R.color.color_selected
    const val color_pressed = R.color.color_pressed
}
