package app.ui.event

/** Asks the lists to set their shared-element callback again. */
class ActivityReenterEvent
