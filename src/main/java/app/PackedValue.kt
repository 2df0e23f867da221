package app

/**
 * Value packed into the bits of one Long.
 */
@JvmInline
value class PackedValue(val packedValue: Long)

/**
 * Makers of [PackedValue]s.
 */
object PackedValues {
    /** The Long holds the packed bits as they are. */
    @JvmStatic
    fun fromLong(value: Long): PackedValue = PackedValue(value)
}
