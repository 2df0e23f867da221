package app

/**
 * A text unit packed into a Long: the unit type in the high 32 bits (0 unspecified, 1 shl 32 sp,
 * 2 shl 32 em), the float bits of the value in the low 32.
 */
object TextUnit {

    /**
     * The packed form is the unit itself, so creating one keeps the Long as it is.
     */
    fun create(packed: Long): Long = packed

    fun rawType(packed: Long): Long = packed and 0xFF00000000L

    fun unitType(packed: Long): Long = rawType(packed)

    fun floatValue(packed: Long): Float = Float.fromBits((packed and 0xFFFFFFFFL).toInt())

    fun areEqual(first: Long, second: Long): Boolean = first == second

    fun hash(packed: Long): Int = packed.hashCode()

    fun asString(packed: Long): String = when (unitType(packed)) {
        4294967296L -> "${floatValue(packed)}.sp"
        8589934592L -> "${floatValue(packed)}.em"
        else -> "Unspecified"
    }
}

/**
 * The unit type of a packed text unit, as [TextUnit.unitType] gives it.
 */
object UnitType {

    fun isSame(first: Long, second: Long): Boolean = first == second

    fun describe(type: Long): String = when (type) {
        0L -> "Unspecified"
        4294967296L -> "Sp"
        8589934592L -> "Em"
        else -> "Invalid"
    }
}
