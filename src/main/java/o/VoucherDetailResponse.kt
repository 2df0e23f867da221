/*
 * Wraps an Int as one of two named values, NonZero (0) and EvenOdd (1). The private constructor
 * makes these the only instances.
 */
package o

@JvmInline
value class VoucherDetailResponse private constructor(private val value: Int) {

    override fun toString(): String = when (this) {
        NonZero -> "NonZero"
        EvenOdd -> "EvenOdd"
        else -> "Unknown"
    }

    companion object {
        val NonZero = VoucherDetailResponse(0)
        val EvenOdd = VoucherDetailResponse(1)
    }
}
