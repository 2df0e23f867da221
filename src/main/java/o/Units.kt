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

    /**
     * A unit with several formats (such as kJ and kcal): a value is stored in the base unit and
     * converted to and from the chosen format for showing and entering.
     */
    abstract class BaseUnit {
        /** The id of the current format. */
        abstract fun getFormat(): Int

        /** Converts a value of the base unit into the given format. */
        abstract fun convertToFormat(format: Int, value: Double): Double

        /** Converts a value in the given format back into the base unit. */
        abstract fun convertFromFormat(format: Int, value: Double): Double

        /** The label of the given format (the value may choose a singular or plural). */
        abstract fun getUnitLabel(format: Int, value: Double): CharSequence

        /** The drawable of the given format's label; 0 where the unit has none. */
        open fun getIconRes(format: Int): Int = 0
    }

    /** Short distances in whole metres, e.g. "100 m". */
    object Metres : Converter {
        override val precision: Int = 0
        override fun format(value: Double): String = "${Math.round(value)} m"
    }
}
