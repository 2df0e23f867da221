package o

/**
 * Told how a running task goes on (the guidance tells the GPS and compass screen when its target
 * is set, measured again or dropped).
 */
fun interface ProgressListener {

    /** The task reached [event]; [msg] tells about it, [progress] 0 to 1, [amount] its value now. */
    fun onProgress(event: ProgressEvent, msg: String?, progress: Float, amount: Double)
}

/** Step of a running task told to a [ProgressListener]. */
enum class ProgressEvent {
    STARTED,
    UPDATED,
    STOPPED
}
