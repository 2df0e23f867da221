package o

import app.ThemeUtils
import common.AppHolder

/** Shading settings of the maps, read from the stored settings on first use. */
private val shadingSettingsInstance: ShadingMapSettings by lazy { ShadingMapSettings() }

/** Shading settings of the maps. */
fun AppHolder.shadingSettings(): ShadingMapSettings = shadingSettingsInstance

/** Map settings the drawing of the map reads. */
fun AppHolder.mapSettings(): MapDrawSettings = MapDrawSettings

/**
 * Map settings the drawing of the map reads.
 */
object MapDrawSettings {

    /**
     * True while the map is drawn dark: its theme is night (1), or follows the system (2) and the
     * system is in dark mode.
     */
    fun autoSwitch(): Boolean = when (PrefsRegistry.mapTheme.valueAsInt()) {
        1 -> true
        2 -> ThemeUtils.isDarkMode()
        else -> false
    }
}
