package app.ui

/** Colours of the gallery's system bars and of its state-tinted icons and labels. */
object ColorIds {
    const val systemBarDark = R.color.system_bar_dark
    const val systemBarLight = R.color.system_bar_light
    const val color_default = R.color.color_default
    const val color_non_enabled = R.color.color_non_enabled
    const val color_selected = R.color.color_selected
    const val color_pressed = R.color.color_pressed
}
