package o

import com.dradenia.locus.core.R
import com.dradenia.locus.settings.dialogs.PrefGpsAutoOff
import com.dradenia.locus.settings.dialogs.PrefMapColorMode

/**
 * Settings of what the map screen and the GPS screen display.
 */
object DisplayPrefs {

    /** These settings, as the map's scale and compass read them. */
    val prefs: DisplayPrefs
        get() = this

    // font size of the map scale's text, in pixels
    private val scaleFontSize by lazy {
        MapScaleFontSizeProvider()
    }

    // degrees written under the compass of the map
    private val compassDegrees by lazy {
        BooleanSetting(R.string.pref_map_compass_degrees, 0, "KEY_B_MAP_COMPASS_SHOW_DEGREES", false)
    }

    /** Font size of the map scale's text. */
    fun scaleTextSize(): ScaleFontSize3Preference = scaleFontSize

    /** The compass of the map shows its heading in degrees. */
    fun showCompassDegrees(): BooleanSetting = compassDegrees

    // map colouring of the colour-mode dialog: on/off and mode 1 night, 2 low contrast, 3 high contrast
    private val mapColorMode by lazy { PrefMapColorMode() }

    /** The map is drawn in high contrast. */
    fun isContrast(): Boolean = mapColorMode.isHighContrastActive()

    /** The map is drawn darker (night colours). */
    fun isDarken(): Boolean = mapColorMode.isNightModeActive()

    /** The map is drawn lighter (low contrast). */
    fun isLighten(): Boolean = mapColorMode.isLowContrastActive()

    /**
     * The GPS may turn itself off while no screen needs it (the setting of its dialog).
     */
    val rbgScreenGpsAutoOff: PrefGpsAutoOff
        get() = PrefGpsAutoOff()
}
