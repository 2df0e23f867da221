package common

/**
 * Transformation applied to a single numeric value.
 */
interface GammaFunction {
    /**
     * Applies the transformation to the given [value].
     */
    fun transform(value: Double): Double
}
