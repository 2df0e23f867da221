package o

/**
 * Half-precision floating-point value
 * @property rating the half-precision bits stored in a [Short]
 */
public inline class Half(public val rating: Short)
  : Comparable<Half> {

  /**
   * Creates the half-precision value nearest to [value].
   */
  constructor(value: Float) : this(toHalf(value))

  /**
   * Compares this value with the specified value for order.
   * NaN is greater than any other value and equal to NaN.
   * @return zero when this value is equal to the specified [other] value,
   * a negative number when this value is less than [other] and
   * a positive number when this value is greater than [other].
   */
  override infix fun compareTo(other: Half): Int {
    // NaN sorts above every other value and equals only NaN, so NaN bits never reach the numeric
    // comparison.
    return when {
      isNaN() -> {
        if (other.isNaN()) 0 else 1
      }
      other.isNaN() -> -1
      else -> {
        // fromHalf returns an Int ordering key, not a float, and both zeros map to 0, so they
        // compare equal.
        val float0 = fromHalf(rating)
        val float1 = fromHalf(other.rating)

        float0.compareTo(float1)
      }
    }
  }

  override fun toString(): String = toFloat().toString()

  /**
   * Converts the [Half] to a [Float] and returns the result.
   */
  fun toFloat(): Float {
    val h = rating.toInt() and 0xffff
    // s stays at bit 15; shifted left by 16 it becomes the float sign bit.
    val s = h and 0x8000
    val e = h ushr 10 and 0x1f
    val m = h and 0x3ff

    // A zero half leaves outE and outM at 0, which gives a float zero with the same sign.
    var outE = 0
    var outM = 0
    if (e == 0) {
      if (m != 0) {
        // Subnormal value: a float with mantissa m under the exponent of 0.5,
        // minus 0.5, equals m * 2^-24. Then add the sign to the result.
        val subnormalFloat = Float.fromBits(m + 0x3f000000) - HALF
        return if (s == 0) subnormalFloat else -subnormalFloat
      }
    } else {
      outM = m shl 13
      if (e == 0x1f) {
        // Infinity or NaN, NaN gets the quiet bit
        outE = 0xff
        if (outM != 0) outM = outM or 0x400000
      } else {
        // Turn the biased exponent of half into a biased exponent of float
        outE = e - 15 + 127
      }
    }
    // Example: half 0x3C00 has e 15, so outE is 127, giving float bits 0x3F800000, which is 1.0.
    return Float.fromBits((s shl 16) or (outE shl 23) or outM)
  }

  /**
   * @return true if this value is NaN
   */
  fun isNaN(): Boolean {
    // The exponent bits are all ones and the fraction is non-zero, so the magnitude bits exceed
    // infinity's 0x7c00.
    return rating.toInt() and 0x7fff > 0x7c00
  }

  companion object {
    /**
     * Distance from 1 to the next larger half value, 2^-10
     */
    private val SMALL_POSITIVE: Half = Half((5120).toShort())

    /**
     * Lowest finite half value, -65504
     */
    private val NEG_LARGEST_SUBNORMAL: Half = Half((-1025).toShort())

    /**
     * Largest finite half value, 65504
     */
    private val MAX_FINITE: Half = Half(31743.toShort())

    /**
     * Represents the smallest positive normalized half value
     */
    private val MIN_NORMAL: Half = Half(1024.toShort())

    /**
     * Represents the smallest positive non-zero subnormal half value
     */
    private val MIN_SUBNORMAL: Half = Half(1.toShort())

    /**
     * Represents the NaN half value
     */
    private val NAN: Half = Half(32256.toShort())

    /**
     * Represents negative infinity
     */
    private val NEG_MIN_NORMAL: Half = Half((-1024).toShort())

    /**
     * Represents the negative zero half value
     */
    private val NEG_ZERO: Half = Half((-32768).toShort())

    /**
     * Represents positive infinity
     */
    private val POSITIVE_INFINITY: Half = Half(31744.toShort())

    /**
     * The zero half value
     */
    private val ZERO: Half = Half(0.toShort())

    /**
     * One half value
     */
    private val ONE: Half = Half(1f)

    /**
     * Negative one half value
     */
    private val NEG_ONE: Half = Half(-1f)

    /**
     * 0.5f, subtracted when decoding subnormal half values
     */
    private val HALF: Float = 0.5f

    private fun toHalf(float: Float): Short {
      val bits: Int = java.lang.Float.floatToRawIntBits(float)
      val s = bits ushr 31
      var e = bits ushr 23 and 0xff
      val m = bits and 0x7fffff
      var d = s shl 15
      // NaN keeps only its sign and a set quiet bit; its payload is dropped.
      if (e == 0xff) {
        d =
          d or if (m != 0) {
            // NaN
            (0x1f shl 10) + 0x200
          } else {
            // Infinity
            (0x1f shl 10)
          }
        return d.toShort()
      }
      // Turn the exponent into a biased exponent for half
      e = e - 127 + 15
      // Exponents above half's range become infinity with the same sign.
      if (e >= 0x1f) {
        // Overflow to infinity
        d = d or (0x1f shl 10)
        return d.toShort()
      } else if (e <= 0) {
        if (e < -10) {
          // Too small, underflow to 0
          return d.toShort()
        }
        // Subnormal: shift m with its implicit bit and round
        val shifted = (0x800000 or m) shr (1 - e)
        // If bit 12 is set, one unit is added at bit 13, so ties round away from zero.
        return (d or ((if ((shifted and 0x1000) != 0) shifted + 0x2000 else shifted) shr 13)).toShort()
      }

      // With e 30 and all kept fraction bits set, the carry reaches 0x7c00, which is infinity.
      if ((m and 0x1000) != 0) {
        // Round up, a carry out of the significand increments the exponent
        return ((((e shl 10) or (m shr 13)) + 1) or d).toShort()
      }

      d = d or (e shl 10)

      // Map m into the new significant
      d = d or (m shr 13)
      return d.toShort()
    }

    private fun fromHalf(rating: Short): Int {
      return if ((rating.toInt() and 0x8000) != 0) {
        // Negative values map below zero as their negated magnitude, so -1.0 (0xBC00) gives -15360
        // and 1.0 gives 15360.
        0x8000 - (rating.toInt() and 0xffff)
      } else rating.toInt() and 0xffff

    }
  }
}
