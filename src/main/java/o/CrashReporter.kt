package o

import com.dradenia.locus.core.MainApplication

/**
 * Reporter of the application's crashes: set up with the application and released with it.
 */
interface CrashReporter {

    /** Start catching the crashes of [app]. */
    fun initialize(app: MainApplication)

    /** Stop catching the crashes of [app]. */
    fun release(app: MainApplication)
}
