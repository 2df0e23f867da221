/*
 * Holds one shared setCardElevation<Float> default, created on first access.
 */
package o

object RangeDefaults {
    val defaultRange: setCardElevation<Float> = setCardElevation<Float>()
}
