package o

/**
 * Units of the values the app shows, as the settings registry applies them at its start: each
 * kind of value has its units (the index among the entries of its units preference), kept by the
 * formatter ([DisplayFormatter]) where it has them.
 */
object UnitsManager {

    /**
     * Units of one kind of value.
     */
    class Units(private val setting: DisplayFormatter.UnitSetting) {

        /** Current units. */
        fun getUnit(): Int = setting.getValue()

        /** Set units [unit]; listeners of the formatter hear of it. */
        fun setUnit(unit: Int) {
            if (setting.getValue() != unit || !AppSettings.hasKey(setting.key)) {
                setting.setValue(unit)
            }
        }

        /** The same as [setUnit]. */
        fun applyUnit(unit: Int) = setUnit(unit)

        /** The same as [setUnit]. */
        fun selectUnit(unit: Int) = setUnit(unit)
    }

    private val length = Units(DisplayFormatter.settings.lengthUnits())
    private val distance = Units(DisplayFormatter.UnitSetting("KEY_S_UNITS_DISTANCE", 0))
    private val altitude = Units(DisplayFormatter.altitudeUnits())
    private val angle = Units(DisplayFormatter.angleUnits())
    private val area by lazy { Units(DisplayFormatter.areaUnits()) }
    private val energy = Units(DisplayFormatter.settings.energyUnits())
    private val slope = Units(DisplayFormatter.UnitSetting("KEY_S_UNITS_SLOPE", 0))
    private val speed = Units(DisplayFormatter.settings.speedUnits())
    private val speedDerived = Units(DisplayFormatter.UnitSetting("KEY_S_UNITS_SPEED_DERIVED", 0))
    private val temperature = Units(DisplayFormatter.settings.temperatureUnits())
    private val weight = Units(DisplayFormatter.settings.weightUnits())

    @JvmStatic fun getLengthUnit(): Units = length
    @JvmStatic fun getDistanceUnit(): Units = distance
    @JvmStatic fun getAltitudeUnit(): Units = altitude
    @JvmStatic fun getAngleUnit(): Units = angle
    @JvmStatic fun getAreaUnit(): Units = area
    @JvmStatic fun getEnergyUnit(): Units = energy
    @JvmStatic fun getSlopeUnit(): Units = slope
    @JvmStatic fun getSpeedUnit(): Units = speed

    /** Units of values derived from speed (pace): follow the units of speed. */
    @JvmStatic fun getSpeedDerivedUnit(): Units = speedDerived
    @JvmStatic fun getTemperatureUnit(): Units = temperature
    @JvmStatic fun getWeightUnit(): Units = weight

    /** Default units of length (metric), as the value its list setting stores. */
    @JvmStatic fun getDefaultLengthUnit(): String = "0"

    /** Default units of altitude (metres), as the value its list setting stores. */
    @JvmStatic fun getDefaultAltitudeUnit(): String = "0"

    /** Default units of speed (km/h), as the value its list setting stores. */
    @JvmStatic fun getDefaultSpeedUnit(): String = "0"

    /** Default units of area. */
    @JvmStatic fun getDefaultAreaUnit(): Int = DisplayFormatter.areaUnitDefault
}
