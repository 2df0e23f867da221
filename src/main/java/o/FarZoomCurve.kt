package o

/**
 * Delegates zoom curve calculations for far zoom transformations.
 */
object FarZoomCurve : ZoomCurve {

    /**
     * Returns value scaled by the amount clamped to 1, or the value itself for non-positive amounts.
     */
    override fun transform(value: Float, amount: Float): Float {
        return if (amount > 0F) {
            val galaxyFactor = 0.12f
            // At amount 1 or more the factor is 12; at 0.5 it is 6.
            value * (minOf(amount, 1F) * galaxyFactor * 100F)
        } else {
            value
        }
    }
}
