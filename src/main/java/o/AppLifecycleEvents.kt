package o

/**
 * Events of the application entering the foreground or the background, posted on the event bus.
 */
object AppLifecycleEvents {

    /** The application entered the foreground. */
    class EnterForeground

    /** The application entered the background. */
    class EnterBackground
}
