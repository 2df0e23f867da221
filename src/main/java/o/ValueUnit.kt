package o

/**
 * A unit of a value with several formats (such as a pace in min/km, min/mile or min/nmile): the
 * value is kept in an internal unit and converted to and from the chosen format for showing it.
 */
abstract class ValueUnit {

    /** The id of the current format. */
    abstract fun getFormat(): Int

    /** Converts [value] between [format] and the internal unit; [fromInternal] is its inverse. */
    abstract fun toInternal(format: Int, value: Double): Double

    /** The inverse of [toInternal] for [internalFormat]. */
    abstract fun fromInternal(internalFormat: Int, value: Double): Double

    /** Text of [value] in [format]; [valueOnly] leaves out anything but the number. */
    abstract fun formatValue(format: Int, value: Double, valueOnly: Boolean): String?

    /** The label of [format] (the value may choose a singular or plural). */
    abstract fun unitLabel(format: Int, value: Double): CharSequence
}
