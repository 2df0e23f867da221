package o

import com.dradenia.locus.core.R
import com.dradenia.locus.settings.dialogs.PrefGpsAutoOff

/**
 * Settings of what the map screen and the GPS screen display.
 */
object DisplayPrefs {

    /** These settings, as the map's scale and compass read them. */
    val prefs: DisplayPrefs
        get() = this

    // font size of the map scale's text, in pixels
    private val scaleFontSize by lazy {
        ScaleFontSize3Preference(
            R.string.pref_map_scale_font_size,
            R.string.pref_map_scale_font_size_desc,
            DEFAULT_SCALE_FONT_SIZE.toString()
        )
    }

    // degrees written under the compass of the map
    private val compassDegrees by lazy {
        BooleanSetting(R.string.pref_map_compass_degrees, 0, "KEY_B_MAP_COMPASS_SHOW_DEGREES", false)
    }

    /** Font size of the map scale's text. */
    fun scaleTextSize(): ScaleFontSize3Preference = scaleFontSize

    /** The compass of the map shows its heading in degrees. */
    fun showCompassDegrees(): BooleanSetting = compassDegrees

    // the scale bar on the map (the registry's map scale setting, same key)
    private val mapScale by lazy {
        BooleanSetting(R.string.pref_map_scale, 0, "KEY_B_MAP_SHOW_SCALE", true)
    }

    /** The map shows its scale bar. */
    fun showMapScale(): BooleanSetting = mapScale

    // map colouring of the colour-mode dialog: on/off and mode 1 night, 2 low contrast, 3 high contrast
    private fun colorMode(): Int =
        if (AppSettings.get("KEY_B_MAP_COLOR_MODE_ON", false)) AppSettings.get("KEY_I_MAP_COLOR_MODE", 1) else 0

    /** The map is drawn in high contrast. */
    fun isContrast(): Boolean = colorMode() == 3

    /** The map is drawn darker (night colours). */
    fun isDarken(): Boolean = colorMode() == 1

    /** The map is drawn lighter (low contrast). */
    fun isLighten(): Boolean = colorMode() == 2

    /**
     * Sky plot of the satellites drawn in 3D, the setting of the GPS screen.
     */
    object use3dView {
        val value: Boolean
            get() = AppSettings.get(
                ResourceUtils.getString(R.string.KEY_B_GPS_SKYPLOT_3D_MODE),
                ResourceUtils.getBoolean(R.bool.DEFAULT_GPS_SKYPLOT_3D_MODE)
            )
    }

    /**
     * The GPS may turn itself off while no screen needs it (the setting of its dialog).
     */
    val rbgScreenGpsAutoOff: PrefGpsAutoOff
        get() = PrefGpsAutoOff()

    // font size of the map scale's text when none is set
    private const val DEFAULT_SCALE_FONT_SIZE = 14.0f

    /** Circles around the location at the distance reached in 10 s, 30 s ... 2 h (the registry's time rings, same key). */
    val showCircles: PrefBoolean by lazy { PrefBoolean("KEY_B_MAP_SHOW_TIME_RINGS", false) }

    /** Circles around the location at round distances (the registry's distance rings, same key). */
    val showLabels: PrefBoolean by lazy { PrefBoolean("KEY_B_MAP_SHOW_DISTANCE_RINGS", false) }
}
