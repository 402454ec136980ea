package app.gallery.event

/**
 * Posted on EventBus whenever the gallery's media cache or database changed.
 */
class MemoryUpdateEvent
