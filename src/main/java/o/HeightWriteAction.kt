package o

// passes the received time value on to the animator unless it is done
internal class HeightWriteAction(
    private val heightAnimator: HeightAnimator,
    private val value: Float
) : Function1<Long, Unit> {
    /**
     * Frames arriving after the animator is done are dropped, so applyFrame never runs on a
     * finished animator.
     */
    override fun invoke(frameTimeNanos: Long) {
        if (!heightAnimator.isDone) {
            heightAnimator.applyFrame(frameTimeNanos, value)
        }
    }
}
