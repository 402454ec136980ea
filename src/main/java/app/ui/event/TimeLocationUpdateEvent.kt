package app.ui.event

/** Posted when the year or place rows of the timeline have been loaded. */
class TimeLocationUpdateEvent
