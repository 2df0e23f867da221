package o

/** A complex number as its real and imaginary parts. */
data class ComplexParts(val real: Double, val imaginary: Double)
