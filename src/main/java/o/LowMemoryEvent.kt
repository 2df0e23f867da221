package o

/**
 * Event of the event bus telling that the system runs low on memory, so held caches and histories
 * may be dropped.
 */
class LowMemoryEvent
