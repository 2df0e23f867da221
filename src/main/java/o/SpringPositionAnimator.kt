package o

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset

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
    private val position: MutableState<ItemPosition?> = mutableStateOf(null)

    /**
     * Spring to drive animations with
     */
    private val spring: Animatable<Offset, AnimationVector2D> = Animatable(
        Offset.Zero,
        Offset.VectorConverter
    )

    override fun getValue(): Offset = spring.value

    /**
     * Because position is set first and cleared last, currentPosition() is non-null only while
     * this call is running.
     */
    override suspend fun animateBack(to: ItemPosition?, offset: Offset) {
        position.value = to
        try {
            // The spring first takes the given offset as its start value, and the next call animates
            // it toward the target.
            spring.snapTo(offset)
            spring.animateTo(
                Offset.Zero,
                spring(
                    stiffness = stiffness,
                    visibilityThreshold = Offset.VisibilityThreshold
                )
            )
        } finally {
            if (position.value === to) position.value = null
        }
    }

    override fun currentPosition(): ItemPosition? = position.value
}
