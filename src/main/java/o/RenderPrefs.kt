package o

/**
 * Settings the map layers read while they draw their tiles: the map's magnification, the offsets
 * of the base map and of the overlays, and whether the tiles of the last zoom stay shown until the
 * new ones are loaded.
 */
object RenderPrefs {

    /** Magnification of all maps, stored by the map magnify setting. */
    class Density {

        /** 1 while magnifying is off, else 1 + 0.25 per step (step 4 gives 2). */
        fun current(): Float {
            if (!AppSettings.get("KEY_B_MAP_ADVANCED_SCALED_V2", false)) {
                return 1f
            }
            return 1f + AppSettings.get("KEY_I_MAP_ADVANCED_SCALED_VALUE", 4) * 0.25f
        }
    }

    private val density = Density()

    fun mapDensity(): Density = density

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
