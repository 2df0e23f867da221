package o

/**
 * Defines transformation of the zoom value.
 */
interface ZoomCurve {

    /**
     * Transforms the zoom value by given amount.
     *
     * @param value Current value.
     * @param amount Amount of change.
     * @return Transformed value.
     */
    fun transform(value: Float, amount: Float): Float
}
