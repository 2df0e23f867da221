package o

import android.content.Context
import com.dradenia.locus.core.R
import java.io.File

/**
 * Settings of the maps as the map controller reads them: scaling of raster maps, the render
 * themes of the vector maps (Mapsforge V3 and V4) and the folders of the maps.
 */
object MapPrefs {

    private val themeV3 = ThemePref("KEY_S_MAP_VECTOR_MAPSFORGE_V3_THEME", "THEME_HIKE_BIKE")

    private val themeV4 = ThemePref("KEY_S_MAP_VECTOR_MAPSFORGE_V4_THEME", "THEME_V4_HIKE_BIKE")

    private val onlineMapsFolder = FolderPref { PrefsRegistry.dirMapsOnline }

    private val personalMapsFolder = FolderPref { PrefsRegistry.dirMapsPersonal }

    private val vectorMapsFolder = FolderPref { PrefsRegistry.dirMapsVector }

    /** Raster tiles are scaled by the screen density (the registry's setting). */
    fun rasterScaling(): PrefBoolean = PrefsRegistry.mapRasterScaleByDpi

    /** The map centre moves down a quarter of the screen while the map rotates ("shift map cursor", [MapShiftCenterPreference]). */
    fun rotationShiftEnabled(): PrefBoolean = PrefsRegistry.mapShiftCursor

    // tiles of a map's cache are kept after their time of validity is over
    private val keepExpiredTiles = BooleanSetting("KEY_B_MAP_KEEP_EXPIRED_TILES", false)

    /** Cached tiles are kept (not deleted on reading) after their time of validity is over. */
    fun getKeepExpiredTiles(): BooleanSetting = keepExpiredTiles

    /** Render theme of the Mapsforge V3 maps. */
    fun themeV3(): ThemePref = themeV3

    /** Render theme of the Mapsforge V4 (and newer) maps. */
    fun themeV4(): ThemePref = themeV4

    fun onlineMapsFolder(): FolderPref = onlineMapsFolder

    fun personalMapsFolder(): FolderPref = personalMapsFolder

    fun vectorMapsFolder(): FolderPref = vectorMapsFolder

    /** Same as [personalMapsFolder]. */
    fun getMapsPersonal(): FolderPref = personalMapsFolder

    /** Same as [vectorMapsFolder]. */
    fun getMapsVector(): FolderPref = vectorMapsFolder

    /**
     * Path of the render theme, stored under [key] (the key the theme settings of that map
     * version use).
     */
    class ThemePref(private val key: String, private val defaultPath: String) {

        fun getThemePath(): String = AppSettings.get(key, defaultPath)

        /** Same as [getThemePath]. */
        fun stringValue(): String = getThemePath()

        fun setThemePath(path: String) {
            AppSettings.put(key, path)
        }
    }

    /**
     * Folder of maps: the one its folder setting [pref] sets (see [FolderPaths.dirOf]).
     */
    class FolderPref(private val pref: () -> PrefSetDirectory) {

        fun getDir(): FileEntry = FileEntry(FolderPaths.dirOf(pref()))

        /** Folder [name] inside this folder. */
        fun subFolder(name: String): FileEntry = getDir().child(name)

        /** Setting of the folder's path: its value is the folder's absolute path (see [getDir]). */
        fun getSetting(): StringSetting = object : StringSetting(pref().key(), getDir().path()) {
            override fun resolveValue(): String = getDir().path()
        }

        /** The folder (see [getDir]). */
        val value: File
            get() = getDir().file

        /** Name of the folder in the application's root folder (by default, e.g. "maps"). */
        fun getDirName(): String = pref().directoryName()
    }

    /**
     * Root folder of the application's data, the one of [o.AppInfo.getRootDir] (the folder chosen
     * in the file manager; by default a folder in the app's own folder on the external storage).
     */
    internal fun rootDir(): File = o.AppInfo.getRootDir()
}
