package app.ui.event

/** Turns swiping between the home pages off (false) or on (true). */
class ViewPagerEnabledEvent(val isEnabled: Boolean)
