package ui

internal class FirstHorizontalBias(
    private val bias: ScrollingController,
    private var enabled: Boolean,
) : NestedScrollCallbacks {

    /**
     * This can be toggled without rebuilding the callbacks. It affects afterScroll and afterFling,
     * but beforeScroll still marks flings.
     */
    public fun updateEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun beforeScroll(available: ScrollOffset, source: ScrollSource): ScrollOffset {
        // A fling is about to be dispatched, so mark it as nested
        if (source == ScrollSource.Fling) {
            bias.markNestedFling(true)
        }
        // Nothing is consumed before the child has scrolled.
        return ScrollOffset.Zero
    }

    override fun afterScroll(
        consumed: ScrollOffset,
        available: ScrollOffset,
        source: ScrollSource,
    ): ScrollOffset {
        return if (enabled) {
            bias.dispatchRawScroll(available)
        } else {
            ScrollOffset.Zero
        }
    }

    override suspend fun afterFling(
        consumed: ScrollVelocity,
        available: ScrollVelocity,
    ): ScrollVelocity {
        // Reports the part of the velocity used up by the fling
        val result = if (!enabled) {
            ScrollVelocity.Zero
        } else {
            val velocityLeft = bias.fling(available)
            // For example, 1000 available with 300 left after the fling reports 700 consumed.
            available - velocityLeft
        }
        // This is cleared even when disabled, so a fling marked in beforeScroll never stays
        // marked.
        bias.markNestedFling(false)
        return result
    }
}
