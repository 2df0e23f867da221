package o

class ScrollingLayoutElement<V : AnimVector>(
    private val delayMillis: Int = 0
) : BackgroundElement<V> {

    override fun delay(): Int = delayMillis

    override fun kind(): Int = 0

    override fun interpolate(start: AnimVector, end: AnimVector, startVelocity: AnimVector): AnimVector = SpecDefaults.interpolate(this, start, end, startVelocity)

    override fun isSpecified(): Boolean = ClickableElement.isSpecified(this)

    /**
     * Holds start until the delay passes, then jumps to end; toLong keeps 3000 ms as 3,000,000,000
     * ns without Int overflow.
     */
    override fun select(timeNanos: Long, start: V, end: V, startVelocity: V): V =
        if (timeNanos < (delay().toLong() * 1000000L)) start else end

    override fun fallback(timeNanos: Long, start: V, end: V, startVelocity: V): V = startVelocity

    override fun measureLong(start: AnimVector, end: AnimVector, startVelocity: AnimVector): Long = EnterExitTransitionElement.measure(this, start, end, startVelocity)
}
