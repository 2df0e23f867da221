/*
 * Resolves the app's named cache directories and its private directories, and clears cache
 * directories at two points in the process lifetime. Each CacheDir entry pairs a relative path
 * with two clearing flags and a Location. For BASE entries, getDirCache tries the external cache
 * dir first; every entry falls back to the internal cache. The Resolver companion keeps a
 * process-wide set of directories already cleared on creation, and only the synchronized
 * getDirCache reaches it. onApplicationDestroy walks all entries on an IO coroutine and clears the
 * ones flagged for destroy.
 */
package o

import android.content.Context
import java.io.File
import app.Logger4
import app.StorageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as a catalogue of nested types; all resolution is in the Resolver companion, so no
 * instance is needed.
 */
open class AppDirs {
    /**
     * path is resolved under the root chosen by location. clearOnCreate empties the directory on
     * the first getDirCache lookup in the process. clearOnDestroy marks it for onApplicationDestroy.
     */
    enum class CacheDir(
        val path: String,
        val clearOnCreate: Boolean = false,
        val clearOnDestroy: Boolean = false,
        val location: Location = Location.BASE
    ) {
        /**
         * Arguments are path, clearOnCreate and clearOnDestroy; entries without a fourth argument
         * use Location.BASE, so they try the external cache first.
         */
        CUSTOM_SCREEN("customScreen/", true, false),
        DOWNLOAD_01("download_01/", false, true),
        DOWNLOAD_02("download_02/", false, false),
        EXPORT("export/", true, true),
        EXPORT_GIS("exportGis/", true, true),
        EXPORT_SHARE("exportShare/", false, true),
        GEOTAGGED_PHOTOS("geotagged_photos/", false, false),
        IMAGES_DEPRECATED("images/", false, false),
        IMAGES_INT("images_int/", false, false),
        IMPORT("import/", true, true),
        MAP_INIT("map/init/", false, false),
        MAP_INIT2("map/init2/", false, false),
        MAP_INIT_IMG("map/init/img/", false, false),
        MAP_INIT_ONLINE("map/init/online/", false, false),
        MAP_ON_BOARD_CALIB("map/onBoardCalib/", false, false),
        MAP_OFFLINE_CREATOR("map/offlineCreator/", false, false),
        MAP_SHADER_ASPECT("map/shader/aspect/", false, false),
        MAP_SHADER_BIL("map/shader/bil/", false, false),
        MAP_SHADER_HILL("map/shader/hill/", false, false),
        MAP_SHADER_SLOPE("map/shader/slope/", false, false),
        MAP_TILES_VECTOR("map/tiles/vector/", true, false),
        MAP_TILES_WFS("map/tiles/wfs/", true, false),
        MAP_TILES_WMS("map/tiles/wms/", true, false),
        MAP_TILES_WMTS("map/tiles/wmts/", true, false),
        MAP_VECTOR_SVG("map/vector/svg/", true, true),
        MAP_WFS("map/wfs/", false, false),
        MAP_WMS("map/wms/", false, false),
        MAP_WMTS("map/wmts/", false, false),
        NAV_AUDIO("nav_audio/", false, false),
        NAV_TRACKS("nav_tracks/", false, false),
        NMEA("nmea/", false, false),
        TEMP("temp/", false, true),
        LO_POINT_PHOTOS("lo_point_photos/", true, false),
        TRACK_REC("track_rec/", false, false),
        VARIOUS("various/", false, false),
        VARIOUS_KML("various/kml/", false, false),
        VARIOUS_LIVE_TRACKING("various/live_tracking/", false, false),

        /**
         * These entries skip the external cache. IMAGES has the same relative path as
         * IMAGES_DEPRECATED, and TEMP_V2 is "temp" like TEMP, so each pair resolves to one
         * directory when the BASE entry falls back to the internal cache.
         */
        HTTP("http/", true, false, Location.INTERNAL_CACHE),
        IMAGES("images/", true, false, Location.INTERNAL_CACHE),
        MAP_THEMES_MFV3("map/themes/v3", false, false, Location.INTERNAL_CACHE),
        MAP_THEMES_MFV4("map/themes/v4", false, false, Location.INTERNAL_CACHE),
        MAP_THEMES_TEMP("map/themes/temp", false, true, Location.INTERNAL_CACHE),
        TEMP_SHARE("temp/share", false, true, Location.INTERNAL_CACHE),
        TEMP_V2("temp", false, true, Location.INTERNAL_CACHE),
        VARIOUS_V2("various", false, true, Location.INTERNAL_CACHE);

        /**
         * Runs once for each constant when the enum loads, so a blank path makes class
         * initialization fail rather than letting File(root, path) resolve to the root itself.
         */
        init {
            if (path.isBlank())
                throw IllegalStateException("'Path' can't be empty")
        }
    }

    /**
     * These names go to Context.getDir through getDir; neither clearing flag applies to them.
     */
    enum class Root(val path: String) {
        CONFIG("config"),
        VARIOUS("various")
    }

    enum class Location {
        BASE,
        INTERNAL_CACHE
    }

    /**
     * The get operator lets callers write AppDirs[CacheDir.X] instead of calling getDirCache.
     */
    companion object Resolver {
        /** Same as [getDirCache]. */
        operator fun get(dir: CacheDir): File = getDirCache(dir)

        /**
         * Holds absolute paths already emptied in this process. add returns false for a repeat,
         * which limits clearing to once. Because the key is the absolute path, an entry resolved
         * first externally and later through the internal fallback is cleared again under its new
         * path.
         */
        private val clearedOnCreate = HashSet<String>()

        private fun getDirCacheIn(root: File, dir: CacheDir): File? {
            // Returning null here makes getDirCache move on to the internal cache, or fail if this
            // already was the internal cache.
            if (!FileUtils2.isValidDir(root)) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(
                        null,
                        LogFormatter.format(logger, null),
                        "getDirCache($root, $dir), invalid root directory"
                    )
                }

                return null
            }

            val file = File(root, dir.path)
            if (FileUtils2.isValidDir(file)) {
                // Contents are deleted on the first resolution only. Files written earlier
                // survive a later getDirCache call for the same entry.
                if (dir.clearOnCreate && clearedOnCreate.add(file.absolutePath)) FileUtils2.deleteContents(file)
                return file
            }

            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    null,
                    LogFormatter.format(logger, null),
                    "getDirCache($root, $dir), unable to create ${file.absolutePath} directory, or not writable"
                )
            }

            return null
        }

        /**
         * Returns the cache directory for [dir], falling back to the internal cache when the base
         * location is not usable.
         */
        @JvmStatic
        @Synchronized
        fun getDirCache(dir: CacheDir): File {
            // Example: for EXPORT, if externalCacheDir is null or invalid, or export/ under it is
            // not usable, control falls through and export/ is resolved under the internal cache
            // dir.
            if (dir.location == Location.BASE) {
                val base = AppContext.get().externalCacheDir
                if (base != null && FileUtils2.isValidDir(base)) {
                    getDirCacheIn(base, dir)?.let { return it }
                }
            }

            val root = StorageUtils.getInternalCacheDir(AppContext.get())
            val result = getDirCacheIn(root, dir)
            if (result == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(
                        null,
                        LogFormatter.format(logger, null),
                        "getDirCache($dir), unable to create internal cache dir, root: $root"
                    )
                }
            }
            // After logging, !! turns an unusable internal cache into a NullPointerException, so
            // callers get either a non-null File or an exception.
            return result!!
        }

        /**
         * Bypasses cache resolution and the clearedOnCreate set entirely.
         */
        fun getDir(dir: Root): File = AppContext.get().getDir(dir.path, Context.MODE_PRIVATE)

        /**
         * Clears, in the background, the cache directories marked to be cleared on destroy.
         */
        fun onApplicationDestroy() {
            // A new scope is created on each call and not kept, so nothing here waits for the work
            // or cancels it.
            CoroutineScope(Dispatchers.IO).launch {
                for (dir in CacheDir.values()) {
                    // The try is inside the loop, so one failing entry, including the !! in
                    // getDirCache, does not stop the remaining entries from being cleared.
                    try {
                        if (dir.clearOnDestroy) {
                            // Going through getDirCache may also apply clearOnCreate to entries
                            // flagged both ways, such as EXPORT, if not yet resolved.
                            getDirCache(dir).run {
                                // recursive = false is passed, so the handling of nested
                                // subdirectories is left to FileUtils2.clear with that setting.
                                FileUtils2.clear(
                                    dir = this,
                                    recursive = false
                                )
                            }
                        }
                    } catch (e: Exception) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(logger, null), "onApplicationDestroy()")
                        }
                    }
                }
            }
        }
    }

    /** [CacheDir] under the name the export dialogs use. */
    typealias DirCache = CacheDir
}
