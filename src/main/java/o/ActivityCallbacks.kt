package o

/**
 * State of the track recording, shared by the screens that show it.
 */
object ActivityCallbacks {

    /**
     * `true` while a track is being recorded.
     */
    @JvmField
    @Volatile
    var isRecording: Boolean = false
}
