package app

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.VectorizedAnimationSpec as VectorizedSpec

/**
 * Factory that creates a vectorized spec for a given type converter.
 */
interface SpecFactory<T> {
    /**
     * Builds a spec over vectors of type V, using the converter to map T to and from them.
     */
    fun <V : AnimationVector> vectorize(typeConverter: TwoWayConverter<T, V>): VectorizedSpec<V>
}
