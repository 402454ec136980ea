package app.ui

/** Themes of the gallery's dialogs and popup menus. */
object StyleRes {
    const val dialog_theme = R.style.AlertDialogTheme
    const val popup_menu_theme = R.style.PopupMenuTheme
}
