package o

import androidx.compose.runtime.MutableState

/**
 * [PositionAnimator] that springs a dragged item's offset back to zero.
 *
 * @param stiffness stiffness of the animation spring
 */
class SpringPositionAnimator(
    private val stiffness: Float = 400f
) : PositionAnimator {
    /**
     * Item being animated, or null when no animation is running
     */
    private val position: MutableState<ItemPosition?> = write(null)

    /**
     * Spring to drive animations with
     */
    private val spring: setMaxWidth<getAcknowledgeState, setSplitTrack> = setMaxWidth(
        getAcknowledgeState.write(),
        getAcknowledgeState.IconCompatParcelizer()
    )

    override fun getValue(): getAcknowledgeState = spring.MediaMetadataCompat()

    /**
     * Because position is set first and cleared last, currentPosition() is non-null only while
     * this call is running.
     */
    override suspend fun animateBack(to: ItemPosition?, offset: getAcknowledgeState) {
        position.write(to)
        // The spring first takes the given offset as its start value, and the next call animates
        // it toward the target.
        spring.write(offset)
        spring.write(
            getAcknowledgeState.write(),
            read(
                stiffness = stiffness,
                visibilityThreshold = getAcknowledgeState.RemoteActionCompatParcelizer()
            )
        )
        position.write(null)
    }

    override fun currentPosition(): ItemPosition? = position.IconCompatParcelizer()
}
