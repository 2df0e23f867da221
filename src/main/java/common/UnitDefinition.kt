package common

/**
 * Unit of a numeric value entered as text: how many decimals it shows and how a value is written.
 */
interface UnitDefinition {

    /** Number of decimal places of the unit. */
    val precision: Int

    /** Value written with this unit, e.g. "12.5 m". */
    fun format(value: Double): String
}
