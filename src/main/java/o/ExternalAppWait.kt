package o

/**
 * The app waits for a screen of another app (the camera) to return its result.
 */
object ExternalAppWait {

    /** True from [startWait] to [endWait]. */
    @Volatile
    var isWaiting = false
        private set

    fun startWait() {
        isWaiting = true
    }

    fun endWait() {
        isWaiting = false
    }
}
