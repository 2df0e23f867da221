package app

/**
 * Event of the application, posted to the application's listeners.
 *
 * @param type type of the event
 */
open class AppEvent(val type: Int = 0)
