package o

/**
 * Units of the numeric values entered in the settings' text fields, as some settings name them.
 */
object UnitFormat {

    /**
     * Unit a value (stored in metres) is entered in and shown with: written by [formatter] in
     * the units of the settings, with [precision] decimals in the text field.
     */
    open class UnitType(
        private val formatter: ExtractorFactory.ElementMapExtractor,
        override val precision: Int
    ) : Units.Entry {

        override fun format(value: Double): String = formatter.format(value, true)
    }
}

/** Unit of heights (metres, e.g. of the pole or the antenna) entered in settings, in the length units. */
fun DisplayFormatter.heightUnit(): UnitFormat.UnitType = UnitFormat.UnitType(distance(), 2)

/** Unit of elevations and accuracies (metres) entered in settings, in the altitude units. */
fun DisplayFormatter.elevationUnit(): UnitFormat.UnitType = UnitFormat.UnitType(altitudeFormatter(), 2)
