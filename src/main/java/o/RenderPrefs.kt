package o

import com.dradenia.locus.settings.dialogs.PrefMapResolution

/**
 * Settings the map layers read while they draw their tiles: the map's magnification, the offsets
 * of the base map and of the overlays, and whether the tiles of the last zoom stay shown until the
 * new ones are loaded.
 */
object RenderPrefs {

    /** Magnification of all maps: the map magnify setting, as stored now. */
    fun mapDensity(): PrefMapResolution = PrefMapResolution()

    /** The tiles of the last zoom are drawn into the new ones while they load. */
    fun reuseStaleTiles(): BooleanPreferenceBase = HardwareButtonPrefs.mapTilesReuseForZoom

    /** The base map is moved by [comparisonOffsetX] and [comparisonOffsetY] (in dp). */
    fun comparisonOffsetEnabled(): PrefBoolean = PrefsRegistry.mapOffsetEnable

    fun comparisonOffsetX(): PrefFloat = PrefsRegistry.mapOffsetEast

    fun comparisonOffsetY(): PrefFloat = PrefsRegistry.mapOffsetNorth

    /** The overlays are moved by [overlayOffsetX] and [overlayOffsetY] (in dp). */
    fun overlayOffsetEnabled(): PrefBoolean = PrefsRegistry.mapOffsetOverlayEnable

    fun overlayOffsetX(): PrefFloat = PrefsRegistry.mapOffsetOverlayEast

    fun overlayOffsetY(): PrefFloat = PrefsRegistry.mapOffsetOverlayNorth
}
