/*
 * Builds packed text-unit Longs: the float's 32 raw bits in the low half, OR-ed with a unit-type
 * value, wrapped by TextUnit.create. The sp and em extensions each use a fixed type constant. The
 * checks reject unspecified or mismatched types before the interpolation runs.
 */
@file:JvmName("PackedUnits")

package app

import o.lerp

/**
 * Packs [value] together with the given unit type.
 */
fun packValue(value: Float, unitType: Long): Long = packFloatBits(unitType, value)

/**
 * Returns `true` if the packed value carries no unit type.
 */
fun isUnspecified(packed: Long): Boolean = TextUnit.rawType(packed) == 0L

val Float.sp: Long
    get() = packFloatBits(4294967296L, this)

val Double.sp: Long
    get() = packFloatBits(4294967296L, toFloat())

val Double.em: Long
    get() = packFloatBits(8589934592L, toFloat())

val Int.sp: Long
    get() = packFloatBits(4294967296L, toFloat())

val Int.em: Long
    get() = packFloatBits(8589934592L, toFloat())

/**
 * The mask stops sign extension from spoiling the type bits: -1f has bits 0xBF800000, toLong gives
 * 0xFFFFFFFFBF800000, and masking leaves 0x00000000BF800000.
 */
fun packFloatBits(unitType: Long, v: Float): Long =
    TextUnit.create(unitType or (v.toBits().toLong() and 0xffffffffL))

fun checkSpecified(packed: Long) {
    require(!isUnspecified(packed)) { "Cannot perform operation for Unspecified type." }
}

fun checkCompatible(first: Long, second: Long) {
    require(!isUnspecified(first) && !isUnspecified(second)) {
        "Cannot perform operation for Unspecified type."
    }
    require(UnitType.isSame(TextUnit.unitType(first), TextUnit.unitType(second))) {
        "Cannot perform operation for " +
            UnitType.describe(TextUnit.unitType(first)) +
            " and " +
            UnitType.describe(TextUnit.unitType(second))
    }
}

/**
 * Interpolates between two packed values of the same unit type.
 */
fun lerpValue(start: Long, stop: Long, fraction: Float): Long {
    // Both values must be specified and share a type; the result keeps start's raw type.
    checkCompatible(start, stop)
    return packFloatBits(
        TextUnit.rawType(start),
        lerp(TextUnit.floatValue(start), TextUnit.floatValue(stop), fraction)
    )
}
