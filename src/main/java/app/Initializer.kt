package app

import o.Initializers

/**
 * Start of the app as [TrackRecordingService] needs it done when the system creates the service on
 * its own (a sticky service restarted): the app's initializers ([Initializers]).
 */
object Initializer {

    // the initializers ran in this process
    private var done = false

    /** Runs the app's initializers, once in this process. */
    @Synchronized
    fun init() {
        if (done) return
        done = true
        for (initializer in Initializers.getAll()) {
            initializer.initialize()
        }
    }
}
