package o

/**
 * Work an [AppService] repeats while the application runs: [action] every [periodMillis]
 * milliseconds, skipped while [isEnabled] is false.
 */
abstract class PeriodicTask {

    /** Milliseconds between two runs. */
    abstract fun periodMillis(): Long

    /** The task runs only while this is true (read before each run). */
    abstract fun isEnabled(): Boolean

    /** The work of one run. */
    abstract fun action(): () -> Unit
}
