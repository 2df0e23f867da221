/*
 * Contract whose select takes a LayoutDirection and a callback over Condition, and returns
 * whatever that callback returns. LayoutDirection wraps an Int with six named values, 1 through 6.
 * Its private constructor means code outside the class can use only those constants.
 */
package app

interface WeatherRequest {
    public fun <T> select(interpretation: LayoutDirection, log: (Condition) -> T): T

    public interface Condition {
        public fun ignore(): Boolean
    }

    @JvmInline
    public value class LayoutDirection private constructor(private val value: Int) {
        /**
         * Any other wrapped value prints as invalid. Because the constructor is private, such a
         * value can only come from inside the class.
         */
        override fun toString(): String = when (this) {
            Before -> "Before"
            After -> "After"
            Left -> "Left"
            Right -> "Right"
            Above -> "Above"
            Below -> "Below"
            else -> "invalid LayoutDirection"
        }

        public companion object {
            /**
             * Equality compares the wrapped Int, so every reference to Before is equal.
             */
            public val Before: LayoutDirection = LayoutDirection(1)
            public val After: LayoutDirection = LayoutDirection(2)
            public val Left: LayoutDirection = LayoutDirection(3)
            public val Right: LayoutDirection = LayoutDirection(4)
            public val Above: LayoutDirection = LayoutDirection(5)
            public val Below: LayoutDirection = LayoutDirection(6)
        }
    }
}
