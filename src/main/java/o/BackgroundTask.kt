package o

/**
 * Task that receives location updates.
 */
interface BackgroundTask {

    /**
     * By default a task is foreground, inactive and low priority. Implementers override only what
     * differs.
     */
    val mode: Mode
        get() = Mode.FOREGROUND

    fun onLocationChanged(l: Location2)

    fun onSatellites(satellitesSeen: Int, satellites: List<Satellite>) {}

    fun isActive() : Boolean = false

    /** `true` when the task wants the received location, not the one navigation snapped to a route. */
    fun wantsRealLocation(): Boolean = false

    fun getPriority(): Priority = Priority.LOW

    /**
     * Called when the task failed.
     *
     * @param lastError error the task failed with
     * @param now time of the failure as text
     * @param sinceLast seconds since the previous failure
     * @param remaining time left to the next attempt
     */
    fun onTaskFailed(lastError: TaskError, now: String, sinceLast: Float, remaining: Double) {}

    companion object {
        /**
         * Runs [task] on the application's background thread; tasks run one at a time, in the
         * order they were submitted.
         */
        @JvmStatic
        fun submit(task: Runnable) = app.TaskScheduler.execute(task)
    }

    enum class Mode {
        FOREGROUND,
        BACKGROUND,
        BACKGROUND_FORCE
    }

    enum class Priority {
        LOW,
        MEDIUM,
        HIGH
    }
}
