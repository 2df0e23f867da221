package o

/**
 * Holder of the app's error reporter.
 */
object ReporterHolder {

    /** The reporter, `null` if none is set up. */
    fun getReporter(): ErrorReporter? = ErrorReporter
}
