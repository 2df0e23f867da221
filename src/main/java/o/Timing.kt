package o

object Timing {

    val timeScale = current.scale

    /**
     * start and finish must stay paired around the lookup, using the same fixed key.
     */
    fun sample(cls: GroupTracker, N: Int): Long {
        // the lookup is wrapped in a group with a fixed key
        cls.start(77461041)
        val value = resolveValue(current.clock, cls, 6)
        cls.finish()
        return value
    }

    /** Logs [message] with the timing of the app (debug level). */
    fun log(message: String) {
        app.Logger4.d(message)
    }
}
