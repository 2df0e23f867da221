package core

/**
 * Configuration of the background service that runs the app's workers: the icon and text of its
 * ongoing notification and how long it is kept alive.
 */
abstract class ServiceConfig {

    /** Small icon of the service's notification. */
    abstract fun getNotificationIcon(): Int

    /** Text of the service's notification. */
    abstract fun getNotificationText(): CharSequence

    /** Time in seconds the service stays running after its last worker has stopped. */
    abstract fun getKeepAliveTime(): Int
}
