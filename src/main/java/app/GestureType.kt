package app

/**
 * Equality compares the wrapped Int, so each constant is identified only by its number.
 */
@kotlin.jvm.JvmInline
value class GestureType private constructor(@Suppress("unused") private val gestureType: Int) {
    /**
     * Any value other than the four constants prints as "Invalid". The private constructor limits
     * creation to this class.
     */
    override fun toString(): String {
        return when (this) {
            Drag -> "Drag"
            Fling -> "Fling"
            Relocate -> "Relocate"
            Wheel -> "Wheel"
            else -> "Invalid"
        }
    }

    companion object {
        /**
         * Gesture was dragging action
         */
        val Drag: GestureType = GestureType(1)
        /**
         * Gesture was fling-action
         */
        val Fling: GestureType = GestureType(2)
        /**
         * Gesture was relocating action
         */
        val Relocate: GestureType = GestureType(3)
        /**
         * Gesture was triggered by wheel (mouse)
         */
        val Wheel: GestureType = GestureType(4)
    }
}
