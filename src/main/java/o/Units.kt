package o

import common.UnitDefinition

/**
 * Units of the values entered in the settings' text fields.
 */
object Units {

    /** Unit a value of a setting is entered and shown in. */
    interface Entry : UnitDefinition

    /** Unit a value of a setting is entered and shown in, as some settings name it. */
    interface Converter : UnitDefinition

    /** Whole seconds, e.g. "5 s". */
    object Seconds : Entry {
        override val precision: Int = 0
        override fun format(value: Double): String = "${value.toLong()} s"
    }

    /** Short distances in whole metres, e.g. "100 m". */
    object Metres : Converter {
        override val precision: Int = 0
        override fun format(value: Double): String = "${Math.round(value)} m"
    }
}
