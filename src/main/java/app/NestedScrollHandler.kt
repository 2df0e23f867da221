package app

/**
 * Handler receiving scroll offsets and fling velocities.
 */
interface NestedScrollHandler {

    /**
     * Called with the [available] scroll offset.
     *
     * @return consumed offset
     */
    fun onBeforeScroll(
        available: Long,
        source: Int
    ): Long

    /**
     * Called with the [consumed] and the still [available] scroll offset.
     *
     * @return consumed offset
     */
    fun onAfterScroll(
        consumed: Long,
        available: Long,
        source: Int
    ): Long

    /**
     * Called with the [available] fling velocity.
     *
     * @return consumed velocity
     */
    suspend fun onBeforeFling(available: Long): FlingVelocity

    /**
     * Called with the [consumed] and the still [available] fling velocity.
     *
     * @return consumed velocity
     */
    suspend fun onAfterFling(
        consumed: Long,
        available: Long
    ): FlingVelocity
}
