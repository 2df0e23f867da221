package o

/**
 * Clock whose run can be started, stopped, paused, resumed, seeked and reset by the caller.
 */
interface FrameClock {
    fun resume(timeNanos: Long)

    fun pause()

    fun seek(timeNanos: Long)

    fun reset()

    fun stop()

    /**
     * Start, resume and seek take a time in nanoseconds; pause, stop and reset take none.
     */
    fun start(timeNanos: Long)
}
