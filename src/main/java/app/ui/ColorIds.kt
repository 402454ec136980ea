package app.ui

/** System bar colours of dark and light screens. */
object ColorIds {
    const val systemBarDark = R.color.system_bar_dark
    const val systemBarLight = R.color.system_bar_light
}
