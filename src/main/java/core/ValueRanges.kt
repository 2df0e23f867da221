/*
 * Declares a float range with start and end values and an active flag.
 */
package core

interface ValueRanges {

    interface ValueRange {

        fun getEndValue(): Float

        fun getStartValue(): Float

        val isActive: Boolean
    }
}
