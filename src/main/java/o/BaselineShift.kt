package o

/**
 * Defines the baseline shift of text, given as a multiplier.
 */
@JvmInline
value class BaselineShift(val multiplier: Float) {
    /**
     * Superscript and Subscript have the same magnitude with opposite sign, and None leaves the
     * baseline unchanged.
     */
    companion object {
        /**
         * The baseline shift for superscript text.
         */
        val Superscript: BaselineShift = BaselineShift(0.5f)

        /**
         * The baseline shift for subscript text.
         */
        val Subscript: BaselineShift = BaselineShift(-0.5f)

        /**
         * The baseline shift for normal text, which is zero.
         */
        val None: BaselineShift = BaselineShift(0.0f)
    }

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String = "BaselineShift(multiplier=$multiplier)"
}
