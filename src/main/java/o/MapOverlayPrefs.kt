package o

/**
 * Settings of what the map draws at the location (the location overlay): the line from the
 * location to the map's center with its distance text, the course and heading lines, the view
 * cone, the magnifier. The on/off ones are the registry's map settings; the line's style has its
 * own keys beside the line's colour and text size (the settings [LineToGpsColorPreference] and
 * [LineToGpsTextSizePreference]).
 */
object MapOverlayPrefs {

    /** These settings, for callers that read them as a call (`featureFlags()`). */
    operator fun invoke(): MapOverlayPrefs = this

    /** The magnifier can be shown (its setting is available on this device). */
    val isMarkerEnabled: Boolean
        get() = PrefsRegistry.mapShowMagnifier.isEnabled()

    /** A magnifier stands for the location's label and arrows. */
    fun markerSetting(): PrefBoolean = PrefsRegistry.mapShowMagnifier

    /** The location's accuracy is shown at it. */
    fun labelSetting(): PrefBoolean = PrefsRegistry.mapShowAccuracyCircle

    /** The line from the location to the map's center is drawn. */
    fun lineSetting(): PrefBoolean = PrefsRegistry.mapLineToGps

    /** The distance of the line is written at the map's center. */
    fun visibleSetting(): PrefBoolean = PrefsRegistry.mapLineToGps

    /** The course line (direction of the movement) is drawn from the location. */
    fun cornerSetting(): PrefBoolean = PrefsRegistry.mapCourseBearingLine

    /** The heading line (direction the device points to) is drawn from the location. */
    fun arrowSetting(): PrefBoolean = PrefsRegistry.mapHeadingLine

    /** The course and heading lines are drawn even while the location is off the screen. */
    fun dashSetting(): PrefBoolean = PrefsRegistry.mapCourseBearingLine

    /** The heading is shown (the view cone): the heading line needs it. */
    fun startSetting(): Switch = Switch(PrefsRegistry.mapShowView)

    /** Size of the texts at the location and on the line, in pixels. */
    fun sizeSetting(): NumberSetting = textSize

    fun widthSetting(): NumberSetting = lineWidth

    fun colorSetting(): IntSetting = lineColor

    /** Opacity of the line, 0 to 255. */
    fun alphaSetting(): NumberSetting = lineAlpha

    /** Opacity of the line's outline, 0 to 255. */
    fun outlineAlphaSetting(): NumberSetting = outlineAlpha

    /** Shift of the line sideways, in pixels. */
    fun offsetSetting(): NumberSetting = lineOffset

    private val textSize by lazy { LineToGpsTextSizeProvider().let { pref -> NumberSetting { pref.textSize().toDouble() } } }
    private val lineWidth by lazy { NumberSetting("KEY_F_LINE_TO_GPS_WIDTH", 3.0) }
    private val lineColor by lazy { LineToGpsColorProvider() }
    private val lineAlpha by lazy { NumberSetting("KEY_I_LINE_TO_GPS_ALPHA", 255.0) }
    private val outlineAlpha by lazy { NumberSetting("KEY_I_LINE_TO_GPS_OUTLINE_ALPHA", 255.0) }
    private val lineOffset by lazy { NumberSetting("KEY_F_LINE_TO_GPS_OFFSET", 0.0) }

    /** An on/off setting read as a switch. */
    class Switch(private val pref: PrefBoolean) {
        val isChecked: Boolean
            get() = pref.getValue()
    }

    /** A number as [read] gives it: [value] as read, [numericValue] whole. */
    class NumberSetting(private val read: () -> Double) {

        /** A number stored under [key] (as a number or as its text). */
        constructor(key: String, default: Double) :
            this({ if (key.startsWith("KEY_I_")) AppSettings.get(key, default.toInt()).toDouble() else AppSettings.get(key, default) })

        val value: Double
            get() = read()

        fun numericValue(): Int = value.toInt()
    }
}
