package app.ui

/** Menus of the detail screen's "more" button. */
object MenuRes {
    const val detail_more = R.menu.detail_more
    const val detail_more_limited = R.menu.detail_more_limited
}
