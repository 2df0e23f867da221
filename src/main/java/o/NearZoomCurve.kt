package o

/**
 * Applies near zoom transformation shifting scaling based on given amount.
 */
object NearZoomCurve : ZoomCurve {

    /**
     * Returns transformed value, scaled by the square of the amount clamped to [-0.25, 0.25].
     */
    override fun transform(value: Float, amount: Float): Float {
        return if (amount > 0F) {
            val coefficient = minOf(amount, 0.25F)
            // At amount 0.25 or more the factor is 1 + 0.0625 * 100 = 7.25.
            value * (1.0f + coefficient * coefficient * 100.0f)
        } else {
            val coefficient = maxOf(amount, -0.25F)
            val diminisher = coefficient * coefficient * 10.0f
            // At -0.25 or below the value keeps 0.375 of itself.
            value * (1.0f - diminisher)
        }
    }
}
