/*
 * Converts a Long to a PackedValue through PackedValues.fromLong.
 */
package app

internal fun packedValueOf(
    l: Long,
): PackedValue {
    return PackedValues.fromLong(l)
}
