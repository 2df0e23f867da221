/*
 * Closed set of size kinds: three carry a Long value, and Unspecified carries none.
 */
package o

sealed class SizeValue {

    class Fixed(val value: Long) : SizeValue() {
    }

    object Unspecified : SizeValue() {
    }

    class Relative(val value: Long) : SizeValue() {
    }

    class Scaled(val value: Long) : SizeValue() {
    }
}
