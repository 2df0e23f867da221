package o

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.absoluteValue

internal fun snap(velocityThreshold: Density, velocity: Float): FinalSnappingItem = when {
    // A speed at or above the threshold counts as a fling, and the sign of the velocity alone
    // picks the direction.
    velocity.absoluteValue < velocityThreshold.resolve(snapVelocityThreshold()) -> FinalSnappingItem.Idle
    velocity > 0 -> FinalSnappingItem.Forward
    else         -> FinalSnappingItem.Backward
}

/** Lowest fling speed, 400 dp a second, that moves the snap to the next or previous item. */
internal fun snapVelocityThreshold(): Dp = 400.dp

/** The threshold in pixels at this density. */
private fun Density.resolve(threshold: Dp): Float = threshold.toPx()
