package o

import kotlin.math.absoluteValue

internal fun snap(velocityThreshold: SnapSpec, velocity: Float): FinalSnappingItem = when {
    // A speed at or above the threshold counts as a fling, and the sign of the velocity alone
    // picks the direction.
    velocity.absoluteValue < velocityThreshold.resolve(snapVelocityThreshold()) -> FinalSnappingItem.Idle
    velocity > 0 -> FinalSnappingItem.Forward
    else         -> FinalSnappingItem.Backward
}
