package o

/**
 * Hands the accepted locations of the location tracker to the running track recording: the
 * recording starts a session and stops it at its end; without a session nothing is recorded.
 */
class LocationRecorder private constructor() {

    /** A running recording that takes locations. */
    fun interface Session {
        fun addPoint(location: Location2)
    }

    @Volatile
    private var active: Session? = null

    /** The running recording, null while none runs. */
    fun session(): Session? = active

    /** [session] (a running recording) takes the locations from now on. */
    fun start(session: Session) {
        active = session
    }

    /** [session] ends; nothing is recorded until the next start. */
    fun stop(session: Session) {
        if (active === session) active = null
    }

    /** Record [location] into [session], if a recording runs. */
    fun record(session: Session?, location: Location2) {
        session?.addPoint(location)
    }

    companion object {
        @JvmStatic
        val instance = LocationRecorder()
    }
}
