/*
 * Holds a complex number's real and imaginary parts as read-only Doubles.
 */
package o

internal data class ComplexDouble(
    private var _real: Double,
    private var _imaginary: Double,
) {
    val real: Double
        get() = _real

    val imaginary: Double
        get() = _imaginary
}
