package app

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.FloatDecayAnimationSpec
import androidx.compose.animation.core.FloatExponentialDecaySpec
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.generateDecayAnimationSpec

/**
 * Returns the value the vectorized spec computes from the given start value and velocity.
 */
fun DecayAnimationSpec<Float>.calculateTargetValue(initialValue: Float, initialVelocity: Float): Float {
    // Both floats become one-element vectors, and the single component is read back.
    return vectorize(Float.VectorConverter)
        .getTargetValue(AnimationVector(initialValue), AnimationVector(initialVelocity))
        .value
}

/**
 * Defaults give a damping ratio of 1 and a stiffness of 0.1, which the exponential decay takes as
 * its friction multiplier and its absolute velocity threshold.
 */
fun <T> createSpec(
    dampingRatio: Float = 1f, stiffness: Float = 0.1f
): DecayAnimationSpec<T> {
    return createFactory(FloatExponentialDecaySpec(dampingRatio, stiffness))
}

/**
 * The spec is float-based, and T only types the returned factory.
 */
fun <T> createFactory(spec: FloatDecayAnimationSpec): DecayAnimationSpec<T> {
    return spec.generateDecayAnimationSpec()
}
