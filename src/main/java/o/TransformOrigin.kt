package o

/**
 * Origin point of a transformation, stored as two floats packed into a single [Long].
 */
@kotlin.jvm.JvmInline
value class TransformOrigin(val packedValue: Long) {
    /**
     * The x-coordinate of the origin, kept in the upper 32 bits.
     */
    val read: Float
        inline get() {
            // Shifting brings the upper 32 bits down and toInt() drops the rest. For packedValue
            // 0x3F80000040000000 this gives 1.0f.
            return Float.fromBits((packedValue shr 32).toInt())
        }

    /**
     * The y-coordinate of the origin, kept in the lower 32 bits.
     */
    val IconCompatParcelizer: Float
        inline get() {
            // toInt() keeps only the lower 32 bits, so the same value gives 2.0f.
            return Float.fromBits(packedValue.toInt())
        }

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        return "TransformOrigin(packedValue=$packedValue)"
    }
    companion object {
        /**
         * Center of 2D area (width and height).
         */
        val Center = TransformOrigin(app.packFloats(0.5f, 0.5f))
    }
}
