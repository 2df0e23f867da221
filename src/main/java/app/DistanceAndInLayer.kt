/*
 * Packs a distance and an in-layer flag into one Long, and orders packed values so in-layer
 * entries come first, then nearer ones.
 */
package app

import kotlin.math.sign

// The high 32 bits hold the distance as float bits, the low 32 bits the in-layer flag.
@JvmInline
public value class DistanceAndInLayer
@PublishedApi
internal constructor(
  @PublishedApi
  internal val packedValue: Long
) {
  public val distance: Float
    get() {
      val bits = this.packedValue shr 32
      return Float.fromBits(bits.toInt())
    }

  public val isInLayer: Boolean
    get() = packedValue.toInt() != 0

  override fun toString(): String = "DistanceAndInLayer(packedValue=$packedValue)"

  @PublishedApi
  internal companion object {
    /**
     * A differing flag decides alone, with the in-layer value first. Otherwise the sign of the
     * distance difference decides: 2.5 against 1.0 gives sign(1.5) = 1, and a NaN difference
     * converts to 0.
     */
    public fun compare(a: Long, b: Long): Int {
      val inLayerA = DistanceAndInLayer(a).isInLayer
      if (inLayerA != DistanceAndInLayer(b).isInLayer) {
          return if (inLayerA) {
              -1
          } else {
              1
          }
      }
      return sign(DistanceAndInLayer(a).distance - DistanceAndInLayer(b).distance).toInt()
    }
  }
}
