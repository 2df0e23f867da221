/*
 * Keeps the list of offline maps that were found on storage, saves it to a small binary cache
 * file, and answers queries about those maps. A rescan (initialize, then initializeMaps) walks the
 * configured and default map folders through getMapFiles and collectMapFiles. It sorts each file
 * into a type code by extension and header through getMapType, loads and validates it through
 * loadMapFile and validateMap, and writes the valid ones out as MapSourceInfo records.
 * existsNewMaps compares the current folder contents against that cache and the failedMaps table
 * to decide whether a rescan is needed. The query helpers (by area, type, provider, search data)
 * then filter the in-memory list returned by getMapInfos.
 */
package o

import app.StopWatch
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Hashtable
import app.Logger4
import org.greenrobot.eventbus.EventBus
import o.MapProblemReporter as MapProblems
import o.MapUsageCounter as MapUsageStore
import o.MapFolderManager as CustomMapLocations
import o.Geometry as GeoShape
import o.StringUtils as TextCompare
import o.TileFolderMapSource as TileFolderMap
import o.MapSourceGroup as MapDirectory
import o.MapEvents as AppEvents
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog as InitMapsDialog
import o.ProgressTask as GroupExtractorBase
import o.GroupExtractor as TaskContext
import o.GeometryUtils as GeoUtils
import o.RectD as GeoRect
import o.Location2 as GeoLocation
import o.VectorMapFile as MapsforgeMap
import o.TarMapSource as TarMap
import o.OfflineMapSource as SqliteMap
import o.MbTilesSource as MbTilesMap
import o.GemfMapSource as GemfMap
import o.RmapMapFile as RmapMap
import o.OruxMapsCache as OruxMap
import o.FileMapSource as ImgMap
import o.MapFileV3 as MapsforgeMapV3
import o.MapFileV4 as MapsforgeMapV4
import o.MapContext as GeoPointShape
import o.MapPrefs as AppFolders
import o.AppStorage
import o.AppStorage as Storage
import o.FolderPaths as DefaultFolders
import o.IconLoader as Regions
import org.json.JSONObject as StoreGroup
import org.mapsforge.map.reader.MapFile as MapsforgeReader
import org.mapsforge.map.reader.header.MapFileInfo as MapsforgeInfo

object MapManager {
    /**
     * Set to INITIALIZING only while initializeMaps runs, and put back to WAITING in its finally
     * block even when the scan fails.
     */
    enum class InitState {
        WAITING,
        INITIALIZING
    }

    // version of the stored map info cache
    private const val MAP_FILES_VERSION: Int = 8

    /**
     * Cache folder, resolved on first use; the stored map list file lives in it.
     */
    private val mapsCache: Lazy<File> = lazy {
        AppDirs.getDirCache(AppDirs.CacheDir.MAP_INIT2)
    }

    /**
     * Reads the stored list once, on first access. The file holds a version int, a count int, then
     * that many MapSourceInfo records. A missing file, a wrong version or a read error leaves the
     * list empty, and existsNewMaps then reports new maps.
     */
    private val mapFilesCache: Lazy<ArrayList<MapSourceInfo>> = lazy {
        val maps = ArrayList<MapSourceInfo>()
        val bytes = FileUtils2.readBytes(getMapsFile())
        if (bytes != null) {
            // A file of 4 bytes or fewer cannot hold both the version and the count, so it is
            // treated as empty.
            if (bytes.size > 4) {
                try {
                    val input = ByteReader(bytes)
                    // A file written with another MAP_FILES_VERSION is ignored rather than read
                    // with the wrong layout.
                    if (input.readInt() == MAP_FILES_VERSION) {
                        val count = input.readInt()
                        for (i in 0 until count) {
                            maps.add(SerializableBase.read(MapSourceInfo::class.java, input))
                        }
                    }
                } catch (e: Exception) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "maps - init, problem with loading")
                    }
                    // Drops records read before the failure so that a half-read list is never
                    // used.
                    maps.clear()
                }
            }
        }
        maps
    }

    /**
     * Written by initializeMaps, read through getState.
     */
    private var state: InitState = InitState.WAITING

    // paths and checked sizes of the files that did not load in the last scan
    private val failedMaps = Hashtable<String, Long>()

    fun getMapsFolder(): File = mapsCache.value

    /** Folder of the maps' cached data (same as [getMapsFolder]). */
    val cacheDir: File
        get() = getMapsFolder()

    /**
     * Deleted and rewritten in full by each initializeMaps run.
     */
    private fun getMapsFile(): File = File(getMapsFolder(), "_store_map_files.lb")

    /**
     * Returns the same ArrayList each time; initializeMaps clears and refills it in place, so
     * callers holding it see the rescan.
     */
    fun getMapInfos(): ArrayList<MapSourceInfo> = mapFilesCache.value

    fun getState(): InitState = state

    /**
     * Returns true when a rescan is needed. It builds a path-to-size table from the cached infos
     * plus failedMaps and first compares its size with the number of files found now. It then
     * checks each found file's path and checked length against the table. The first mismatch
     * returns true, as does any exception.
     */
    fun existsNewMaps(): Boolean {
        val logger = LogCategory.default
        val union = StopWatch("MapManager.existsNewMaps", logger = logger).start()
        var allMatched: Boolean
        try {
            allMatched = false
            try {
                val mapFiles = getMapFiles()
                val hashtable = Hashtable<String, Long>()
                for (mapSourceInfo in getMapInfos()) {
                    hashtable[mapSourceInfo.path] = mapSourceInfo.size
                }
                // Failed files count as known, so a file that could not be loaded does not trigger
                // a rescan on every call until its size changes.
                hashtable.putAll(failedMaps)
                union.logElapsed("prepared")
                // Example: 3 cached maps and 1 failed entry give 4 entries; with 5 files found now
                // this returns true without checking sizes.
                if (hashtable.size != mapFiles.size) {
                    val sw2 = LogCategory.default
                    if (sw2.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(sw2, null), "existsNewMaps() - TRUE, not all files initialized, readyFiles: " + hashtable.size + ", files: " + mapFiles.size)
                    }
                    return true
                }
                for (mapFile in mapFiles) {
                    val file = mapFile.file
                    val length = getCheckedLength(mapFile)
                    val cachedLength = hashtable[file.absolutePath]
                    // A file is unchanged only when its path is in the table and its checked
                    // length equals the stored one.
                    if (cachedLength != null && length == cachedLength) {
                        continue
                    }
                    val sw2 = LogCategory.default
                    if (sw2.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(sw2, null), "existsNewMaps() - TRUE, not loaded: " + file + ", sizes: " + length + " vs " + cachedLength)
                    }
                    return true
                }
                allMatched = true
            } catch (e: Exception) {
                val sw2 = LogCategory.default
                if (sw2.minPriority.priority <= LogLevel.ERROR.priority) {
                    val s = LogFormatter.format(sw2, null)
                    Logger4.e(e, s, "existsNewMaps()")
                }
                return true
            }
        } finally {
            union.stop()
        }
        // allMatched becomes true only after every scanned file matched its cached size, so this returns
        // false exactly then. Every mismatch, and any exception, has already returned true.
        return !allMatched
    }

    /**
     * Size used to detect changes. It is the plain file length, except for map folders and type
     * 100501, which use the loaded map's getSize() without validation. Types 101503 and 101603
     * instead add the length of the folder found by findMapFolder, or 0 when there is none.
     */
    private fun getCheckedLength(mapFile: MapFileLocal): Long {
        val file = mapFile.file
        var length = file.length()
        // If loading fails here, the plain file length stays in use.
        if (isMapDirectory(file) || mapFile.mapType == 100501) {
            val i = loadMapFileIfValid(file, false)
            if (i != null) {
                length = i.getSize()
                i.close()
            }
        } else if (mapFile.mapType == 101503 || mapFile.mapType == 101603) {
            length += MapsforgeMap.findMapFolder(file)?.length() ?: 0L
        }
        return length
    }

    /**
     * Replaces the "map_bounds" entry in AppStorage with a JSON object that maps each map file's
     * absolute path to its bounds. A MapDirectory contributes one entry per part. This only
     * happens when the Boolean obtained through the reflective calls below is true.
     */
    fun updateMapBounds(map: MapFileBase) {
        // reflective check whether the bounds are to be stored
        val holder = (ClassResolver.resolve(
            (Process.myPid() shr 22) + 14,
            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
            (ViewConfiguration.getScrollBarSize() shr 8) + 35
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        val instance = try {
            (ClassResolver.resolve(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 14,
                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                (ViewConfiguration.getLongPressTimeout() shr 16) + 35
            ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            // Rethrows the exception wrapped by the reflective invoke, when there is one, so
            // callers see the underlying error.
            throw e.cause ?: e
        }
        val enabled = try {
            val offset = TextUtils.lastIndexOf("", '0', 0) + 13
            val elapsedRealtime = SystemClock.elapsedRealtime()
            (ClassResolver.resolve(
                offset,
                (53182 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                8 - ExpandableListView.getPackedPositionChild(0L)
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(instance) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (enabled) {
            // The old entry is removed first, so bounds of maps not in this call do not survive.
            AppStorage.getStore().remove("map_bounds")
            val group = StoreGroup()
            if (map is MapDirectory) {
                for (part in map.getMaps()) {
                    addMapBounds(part, group)
                }
            } else {
                addMapBounds(map, group)
            }
            val store = AppStorage.getStore()
            store.put("map_bounds", group)
        }
    }

    /**
     * The !! on getBounds() throws when a map has no bounds, which aborts updateMapBounds before
     * anything is stored.
     */
    private fun addMapBounds(map: MapFileBase, group: StoreGroup) {
        val absolutePath = map.file.absolutePath
        val bounds = map.getBounds()!!
        group.put(absolutePath, GeometryValue(bounds))
    }

    /**
     * With an activity and skipDialog false, the scan is handed to an InitMapsDialog that drives
     * the receiver. Otherwise the scan runs at once on the calling thread: onResult first, then
     * done.
     */
    fun initialize(activity: AppActivity?, skipDialog: Boolean, runnable: Runnable?, listener: Listener?) {
        val receiver = InitializeReceiver(listener, runnable)
        if (!skipDialog && activity != null) {
            val group = InitMapsDialog()
            group.setTask(receiver)
            Dialogs.show(group, activity, "DIALOG_TAG_INITIALIZE_OFFLINE_MAPS")
            return
        }
        // Same order the dialog path uses: scan, then callback and MapsReloaded event.
        receiver.onResult(null)
        receiver.done()
    }

    /**
     * Rescans all map files, rebuilds the in-memory list and failedMaps, and rewrites the store
     * file. The listener is called with onCount once, then onFileLoaded and onFileChecked for each
     * file, and finally onMapsLoaded, which runs even after a failure.
     */
    private fun initializeMaps(listener: Listener) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "initialize($listener)")
        }
        state = InitState.INITIALIZING
        // Clears the list returned by getMapInfos, so queries during the scan see no maps.
        getMapInfos().clear()
        failedMaps.clear()
        try {
            try {
                val file = getMapsFile()
                // The old store file is removed before scanning, so a crash mid-scan leaves an
                // empty file that the lazy loader reads as no maps.
                FileUtils2.deleteFile(file)
                FileUtils2.createFile(file)
                val mapFiles = getMapFiles()
                listener.onCount(mapFiles.size)
                val infos = ArrayList<MapSourceInfo>()
                val size = mapFiles.size
                for (i in 0 until size) {
                    var valid = true
                    val file1 = mapFiles[i].file
                    val logger2 = LogCategory.default
                    if (logger2.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger2, null), "  initialize map: $file1")
                    }
                    listener.onFileLoaded(file1, i)
                    // Validation is on; prepare() is run first only for files whose header reads
                    // as Mapsforge (needsPrepare).
                    val map = loadMapFile(file1, needsPrepare(file1), true)
                    if (map != null) {
                        if (map.isValid()) {
                            infos.add(MapSourceInfo(map))
                        } else {
                            valid = false
                        }
                        map.close()
                    } else {
                        valid = false
                    }
                    if (!valid) {
                        // A failed file's checked length is kept so that existsNewMaps treats it
                        // as known. If measuring it throws, it is simply not recorded.
                        runCatching { getCheckedLength(mapFiles[i]) }.getOrNull()?.let { failedMaps[file1.absolutePath] = it }
                        val logger3 = LogCategory.default
                        if (logger3.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(logger3, null), " initializeMaps(), FAIL, i:" + i + ", res:false, parse: " + file1.absolutePath)
                        }
                    }
                    listener.onFileChecked(file1, valid)
                }
                // Sorting by path happens before the list is published and stored, so stored order
                // and memory order match.
                infos.sortBy { it.path }
                getMapInfos().addAll(infos)
                // Writes the layout the lazy loader expects: MAP_FILES_VERSION, the count, then
                // each record.
                val output = ByteWriter()
                output.writeInt(MAP_FILES_VERSION)
                output.writeInt(getMapInfos().size)
                for (info in getMapInfos()) {
                    info.write(output)
                }
                val bytes = output.toByteArray()
                FileUtils2.writeBytes(bytes, getMapsFile())
            } catch (e: Exception) {
                // An exception anywhere in the scan skips the store write. Because infos are
                // published only after the loop, a failure mid-loop leaves the in-memory list
                // empty.
                val logger2 = LogCategory.default
                if (logger2.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger2, null), "initialize()")
                }
            }
        } finally {
            val logger2 = LogCategory.default
            if (logger2.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger2, null), "initialize($listener), done")
            }
            // Runs on success and failure, so the state never stays INITIALIZING and listeners
            // always get onMapsLoaded.
            state = InitState.WAITING
            listener.onMapsLoaded(getMapInfos())
        }
    }

    /**
     * Returns null without touching any loader when the path does not exist.
     */
    fun loadMapFileIfValid(path: String, validate: Boolean = true): MapFileBase? {
        if (FileUtils2.exists(path)) {
            return loadMapFileIfValid(File(path), validate)
        }
        return null
    }

    /** Map of the file at [path], loaded; `null` when it holds no valid map. */
    fun load(path: String): MapFileBase? = loadMapFileIfValid(path)

    /** Map of a group's [file], loaded; `null` when it holds no valid map. */
    fun createMapFile(file: File): MapFileBase? = loadMapFileIfValid(file)

    /**
     * Loads without prepare(); with validate false the map is returned unloaded and unchecked.
     */
    fun loadMapFileIfValid(file: File, validate: Boolean = true): MapFileBase? {
        return loadMapFile(file, false, validate)
    }

    /**
     * Picks a map implementation by type code. Folders (except names ending "_split") go to
     * createMapDirectory. Files go to the class for their getMapType code, and an unknown code
     * gives null. The result then passes through validateMap.
     */
    private fun loadMapFile(file: File, prepare: Boolean, validate: Boolean): MapFileBase? {
        // map types are selected by the file extension
        val mapFile: MapFileBase? = if (isMapDirectory(file)) {
            createMapDirectory(file)
        } else {
            when (getMapType(file)) {
                100104 -> TarMap(file)
                100206 -> SqliteMap(file)
                100405 -> MbTilesMap(file)
                100501 -> GemfMap(file)
                100601 -> RmapMap(file)
                100901 -> OruxMap(file)
                101401 -> ImgMap(file)
                101503 -> MapsforgeMapV3(file)
                101603 -> MapsforgeMapV4(file)
                else -> null
            }
        }
        // prepare() runs before load() inside validateMap, so preparation always precedes
        // validation.
        if (prepare && mapFile != null) {
            mapFile.prepare()
        }
        return validateMap(mapFile, file, validate)
    }

    /**
     * Turns a folder into a map. A detected tile folder becomes TileFolderMap. Otherwise the type
     * of the first file with a known type is chosen, and a MapDirectory is built from every file
     * of that same type. An empty folder gives null.
     */
    private fun createMapDirectory(file: File): MapFileBase? {
        val files = FileUtils2.listFiles(file).toMutableList()
        if (files.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "parseMapDirectoryPrivate($file), no files in directory")
            }
            return null
        }
        // Sorting makes the chosen type come from the first typed file in name order, so the
        // result does not depend on listing order.
        files.sort()
        val tileInfo = TileFolderMap.detect(files)
        var type = -1
        // Uses the full getMapType, so .map files here are checked by getMapsForgeVersion rather
        // than the quick header read.
        if (tileInfo == null) {
            for (file1 in files) {
                val type1 = getMapType(file1)
                if (type1 != -1) {
                    type = type1
                    break
                }
            }
        } else {
            type = 101201
        }
        val parts = ArrayList<File>()
        if (type == 101201) {
            return TileFolderMap(file)
        }
        // Only files whose type equals the chosen one become parts; other typed files are left
        // out.
        for (file1 in files) {
            if (getMapType(file1) == type) {
                parts.add(file1)
            }
        }
        return MapDirectory(type, file, parts)
    }

    /**
     * With validate set, the map is loaded and must report isValid(). If not, a problem is
     * recorded for the file (unless its name ends ".xml"), the map is closed and null is returned.
     * Without validation the map, possibly null, is passed through as it is.
     */
    private fun validateMap(map: MapFileBase?, file: File, validate: Boolean): MapFileBase? {
        if (validate) {
            map?.load()
            if (map == null || !map.isValid()) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "validateMap(" + file.name + "), fmm: " + map?.isValid() + ", zooms: " + map?.zoomLevels?.size)
                }
                // Files ending ".xml" fail without adding an entry to MapProblems.
                if (!file.name.lowercase().endsWith(".xml")) {
                    MapProblems.getInstance().addProblem(file, ResourceUtils.getString(com.dradenia.locus.core.R.string.unknown_problem))
                }
                map?.close()
                return null
            }
        }
        // Reached with null only when validate is false, since the validating branch already
        // returned.
        if (map == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "validateMap($map, $file, $validate), invalid map")
            }
        }
        return map
    }

    /**
     * Returns a type code for a readable file or folder, or -1. Files are decided by extension
     * and, for ".map", by Mapsforge version. Folders are either tile folders or folders whose
     * first typed file is of type 100104 or 100206. quick swaps the full Mapsforge check for the
     * header read.
     */
    private fun getMapType(file: File?, quick: Boolean = false): Int {
        if (!canBeMapFile(file)) {
            return -1
        }
        file!!
        if (file.isFile) {
            val name = file.name.lowercase()
            if (name.endsWith(".map")) {
                // Example: version 4 gives 101603, version 3 gives 101503, and -1 or 2 gives -1.
                val version = if (quick) getMapsForgeVersionQuick(file) else getMapsForgeVersion(file)
                if (version < 3) {
                    return -1
                }
                if (version != 3) {
                    return 101603
                }
                return 101503
            }
            if (name.endsWith(".img")) {
                return 101401
            }
            if (name.endsWith(".otrk2.xml")) {
                return 100901
            }
            if (name.endsWith(".tar")) {
                return 100104
            }
            if (name.endsWith(".sqlitedb")) {
                return 100206
            }
            if (name.endsWith(".mbtiles") || name.endsWith(".mbtile")) {
                return 100405
            }
            if (name.endsWith(".gemf")) {
                return 100501
            }
            if (name.endsWith(".rmap") || name.endsWith(".rtmap")) {
                return 100601
            }
        } else if (isMapDirectory(file) && isAllowedDirectory(file)) {
            // Only folders that pass isMapDirectory and isAllowedDirectory reach here.
            val files = FileUtils2.listFiles(file).toMutableList()
            if (TileFolderMap.detect(files) != null) {
                return 101201
            }
            // Folders typed by other file kinds fall through to -1 and are scanned as plain
            // folders instead.
            val type = findTypedFile(files, quick)?.second ?: -1
            if (type == 100104 || type == 100206) {
                return type
            }
        }
        return -1
    }

    /**
     * Uses the quick check, so a ".map" file only needs a readable header with version 3 to 6.
     */
    fun isMapFileValid(file: File): Boolean {
        return getMapType(file, true) != -1
    }

    /**
     * True when the header read gives a version; it returns -1 for any other file.
     */
    private fun isMapsforgeFile(file: File): Boolean {
        return getMapsForgeVersionQuick(file) > 0
    }

    private fun needsPrepare(file: File): Boolean {
        return isMapsforgeFile(file)
    }

    /**
     * Collects candidate map files from every valid map folder (up to five levels deep) and from
     * CustomMapLocations' single files, typed with the quick check. Duplicates are then dropped.
     */
    private fun getMapFiles(): List<MapFileLocal> {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "getMapFilesAll()")
        }
        val folders = getMapFolders()
        val logger2 = LogCategory.default
        if (logger2.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger2, null), "getMapFilesAll(), loaded dirs: $folders")
        }
        val result = ArrayList<MapFileLocal>()
        for (folder in folders) {
            collectMapFiles(result, folder, 0)
            val logger3 = LogCategory.default
            if (logger3.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger3, null), "getMapFilesAll(), loaded new from $folder")
            }
        }
        // Only entries that are files are taken here; folders from CustomMapLocations enter
        // through getMapFolders.
        val externalFiles = CustomMapLocations.getFiles().filter { it.isFile }
        val logger3 = LogCategory.default
        if (logger3.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger3, null), "getMapFilesAll(), loading " + externalFiles.size + " external maps: " + externalFiles)
        }
        for (file in externalFiles) {
            val type = getMapType(file, true)
            if (type != -1) {
                result.add(MapFileLocal(type, file))
            }
        }
        val logger4 = LogCategory.default
        if (logger4.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger4, null), "getMapFilesAll(), loading done, " + result.size + " maps found")
        }
        // distinct() relies on MapFileLocal's data-class equality, so the same path with the same
        // type is kept once even if it was reached through two folders.
        return result.distinct()
    }

    /**
     * Adds typed entries found under file, recursing into untyped subfolders. A tile folder is
     * added whole and not descended into.
     */
    private fun collectMapFiles(list: MutableList<MapFileLocal>, file: File, depth: Int) {
        if (!isAllowedDirectory(file)) {
            return
        }
        val files = FileUtils2.listFiles(file).toList()
        if (TileFolderMap.detect(files) != null) {
            list.add(MapFileLocal(101201, file))
            return
        }
        for (file1 in files) {
            val type = getMapType(file1, true)
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "getMapFiles(.), type: $type, file: $file1")
            }
            // A typed folder (a tile folder or a tar/sqlite folder) is added as one map and its
            // contents are not scanned further.
            if (type != -1) {
                list.add(MapFileLocal(type, file1))
                continue
            }
            // Recursion stops at depth 5: the starting folder is depth 0, so folders five levels
            // below it are listed but not entered.
            if (file1.isDirectory && depth < 5) {
                collectMapFiles(list, file1, depth + 1)
            }
        }
    }

    /**
     * Builds the folder list from the custom folders, the two configured folders with their
     * defaults, and the app's own map folders. Duplicates are removed, and folders rejected by
     * isMapDirectoryValid are dropped.
     */
    fun getMapFolders(): List<File> {
        val candidates = ArrayList<File>()
        candidates.addAll(CustomMapLocations.getFolders())
        // addConfiguredFolder inserts at index 0, so the vector folder ends up first and the
        // personal folder second.
        addConfiguredFolder(candidates, AppFolders.getMapsPersonal().getSetting(), "KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2")
        addConfiguredFolder(candidates, AppFolders.getMapsVector().getSetting(), "KEY_S_DEFAULT_FOLDER_MAPS_VECTOR")
        candidates.addAll(getAppMapFolders())
        val folders = FileUtils2.removeDuplicates(candidates)
        // Walking backwards lets remove() drop entries without skipping the one after.
        for (i in folders.size - 1 downTo 0) {
            val file = folders[i]
            if (!isMapDirectoryValid(file)) {
                folders.remove(file)
            }
        }
        return folders
    }

    /**
     * Returns the personal and vector folders under the primary and secondary storage roots, kept
     * until migration is done or the root was not moved. The app's own folders are always
     * included. Every returned folder is created on disk as a side effect.
     */
    private fun getAppMapFolders(): List<File> {
        val list = ArrayList<File>()
        val storageState = StorageManager.getState()
        if (!storageState.isPrimaryMoved() || !storageState.isMigrationDone()) {
            val root = StorageRoots.getPrimaryRoot()
            list.add(FileUtils2.joinPath(root, ResourceUtils.getString(com.dradenia.locus.core.R.string.ext_app_root_name), AppFolders.getMapsPersonal().getDirName()))
            list.add(FileUtils2.joinPath(root, ResourceUtils.getString(com.dradenia.locus.core.R.string.ext_app_root_name), AppFolders.getMapsVector().getDirName()))
        }
        if (!storageState.isSecondaryMoved() || !storageState.isMigrationDone()) {
            val root = StorageRoots.getSecondaryRoot()
            if (root != null) {
                list.add(FileUtils2.joinPath(root, ResourceUtils.getString(com.dradenia.locus.core.R.string.ext_app_root_name), AppFolders.getMapsPersonal().getDirName()))
                list.add(FileUtils2.joinPath(root, ResourceUtils.getString(com.dradenia.locus.core.R.string.ext_app_root_name), AppFolders.getMapsVector().getDirName()))
            }
        }
        val appDir = StorageRoots.getAppDir()
        list.add(File(appDir, AppFolders.getMapsPersonal().getDirName()))
        list.add(File(appDir, AppFolders.getMapsVector().getDirName()))
        val appSecondaryDir = StorageRoots.getAppSecondaryDir()
        if (appSecondaryDir != null) {
            list.add(File(appSecondaryDir, AppFolders.getMapsPersonal().getDirName()))
            list.add(File(appSecondaryDir, AppFolders.getMapsVector().getDirName()))
        }
        for (file in list) {
            FileUtils2.createDirs(file)
        }
        return list
    }

    /**
     * Puts the setting's path at the front of list and appends the default folder for key, unless
     * its absolute path matches the setting ignoring case. The !! throws when the setting has no
     * value.
     */
    private fun addConfiguredFolder(list: MutableList<File>, setting: StringSetting, key: String) {
        val path = setting.getValue()!!
        list.add(0, File(path))
        val file = File(Storage.get().getRootDir(), DefaultFolders.getPath(key))
        if (!setting.getValue().equals(file.absolutePath, true)) {
            list.add(file)
        }
    }

    /**
     * Rejects missing folders and folders too near the filesystem root, as counted by
     * FileUtils2.getPathDepth. Depth 3 or more passes, 1 or less fails, and depth 2 passes only
     * when the path starts with one of the storage roots.
     */
    fun isMapDirectoryValid(file: File): Boolean {
        if (!FileUtils2.isExistingDirectory(file)) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "isMapDirectoryValid($file), directory does not exists")
            }
            return false
        }
        val depth = FileUtils2.getPathDepth(file)
        if (depth >= 3) {
            return true
        }
        if (depth <= 1) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "isMapDirectoryValid($file), depth lower or equal 1")
            }
            return false
        }
        // A plain prefix test on absolute paths.
        for (root in StorageRoots.getRoots(true, false)) {
            if (file.absolutePath.startsWith(root.absolutePath)) {
                return true
            }
        }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "isMapDirectoryValid($file), directory not in root and too \"rooty\", depth:$depth")
        }
        return false
    }

    /**
     * Folders ending "_split" (any case) are treated as plain entries, not map folders.
     */
    private fun isMapDirectory(file: File): Boolean {
        return file.isDirectory && !file.name.endsWith("_split", true)
    }

    /**
     * Null, unreadable or missing files, and files ending ".osm.db" or ".osm.poi", are never
     * considered.
     */
    private fun canBeMapFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        val name = file.name.lowercase()
        return !name.endsWith(".osm.db") && !name.endsWith(".osm.poi") && file.exists() && file.canRead()
    }

    /**
     * Skips missing folders, "_themes" folders and folders ending ".osm-gh" during scanning.
     */
    private fun isAllowedDirectory(file: File): Boolean {
        if (!FileUtils2.isExistingDirectory(file)) {
            return false
        }
        if (TextCompare.same(file.name, "_themes")) {
            return false
        }
        return !file.name.endsWith(".osm-gh", true)
    }

    /**
     * Returns the first regular file with a positive type code; every code getMapType returns is
     * positive except -1.
     */
    private fun findTypedFile(files: List<File>, quick: Boolean): Pair<File, Int>? {
        for (file in files) {
            if (file.isFile) {
                val type = getMapType(file, quick).takeIf { it > 0 }
                if (type != null) {
                    return Pair(file, type)
                }
            }
        }
        return null
    }

    /**
     * Counts map entries in a folder the way a rescan would, but only that folder's tree; an
     * invalid folder gives 0.
     */
    fun countMapFiles(file: File): Int {
        if (!isMapDirectoryValid(file)) {
            return 0
        }
        val mapFiles = ArrayList<MapFileLocal>()
        collectMapFiles(mapFiles, file, 0)
        return mapFiles.size
    }

    /**
     * Exact match on both ids; the list keeps getMapInfos order.
     */
    fun getMaps(providerId: Int, mapId: Int): List<MapSourceInfo> {
        val list = ArrayList<MapSourceInfo>()
        for (info in getMapInfos()) {
            if (info.providerId == providerId && info.mapId == mapId) {
                list.add(info)
            }
        }
        return list
    }

    /**
     * Filters maps by type codes, file existence and zoom range, then sorts them by closeness to
     * the area's center. Null or empty types, or a single type 6, means no type filter. zoomRange
     * keeps a map only if one of its zoom levels has a resolution within the inclusive range.
     */
    fun getMapsForArea(
        area: GeoShape,
        maps: List<MapSourceInfo> = getMapInfos(),
        types: IntArray? = null,
        zoomRange: Pair<Double, Double>? = null
    ): MutableList<MapSourceInfo> {
        val result = ArrayList<MapSourceInfo>()
        try {
            if (maps.isEmpty()) {
                return result
            }
            // Example: types [6] gives length 0, so every type matches; types [6, 3] filters on
            // both codes.
            var length = types?.size ?: 0
            if (length == 1) {
                if (types!![0] == 6) {
                    length = 0
                }
            }
            for (info in maps) {
                var matches = length == 0
                for (i in 0 until length) {
                    if (types!![i] == info.mapType) {
                        matches = true
                    }
                }
                // Maps whose file is gone are skipped even though they are still cached.
                if (matches && File(info.path).exists()) {
                    if (zoomRange != null) {
                        val zoom = info.zoomLevels.firstOrNull {
                            it.getResolution() >= zoomRange.first && it.getResolution() <= zoomRange.second
                        }
                        if (zoom == null) {
                            continue
                        }
                    }
                    result.add(info)
                }
            }
            // On an IOException the maps gathered so far are returned and the error is logged.
            val center = area.getCenter()
            result.sortWith(Comparator { first, second -> compareByDistance(center, first, second) })
        } catch (e: IOException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getMapsForArea()")
            }
        }
        return result
    }

    /**
     * Orders maps by distance of their bounds from center, with 0 when the bounds contain it. Ties
     * go to the more recently used map, then to the smaller bounds area, then to the name.
     */
    private fun compareByDistance(center: GeoPointShape, first: MapSourceInfo, second: MapSourceInfo): Int {
        val point = center as GeoShape
        val firstDistance = if (first.bounds.contains(point)) 0.0 else first.bounds.distance(point)
        var secondDistance = 0.0
        if (!second.bounds.contains(point)) {
            secondDistance = second.bounds.distance(point)
        }
        if (firstDistance < secondDistance) {
            return -1
        }
        if (firstDistance > secondDistance) {
            return 1
        }
        // A map with no usage record counts as last used at 0, so it sorts after any used map.
        // Example: both contain the center, A used at 500 and B never, so A comes first.
        val lastUse1 = MapUsageStore.get(first.path)?.getLastUse() ?: 0L
        val lastUse2 = MapUsageStore.get(second.path)?.getLastUse() ?: 0L
        if (lastUse1 > lastUse2) {
            return -1
        }
        if (lastUse1 < lastUse2) {
            return 1
        }
        if (first.bounds.getArea() < second.bounds.getArea()) {
            return -1
        }
        if (first.bounds.getArea() > second.bounds.getArea()) {
            return 1
        }
        return first.name.compareTo(second.name)
    }

    /**
     * Takes every map (the rectangle is unbounded) that has a zoom level within the fixed
     * resolution range. Maps whose bounds area is below 1000.0 are then dropped.
     */
    fun getLargeAreaMaps(): List<MapSourceInfo> {
        val area = GeoUtils.rectToShape(
            GeoRect(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY)
        )
        val list = getMapsForArea(area, getMapInfos(), null, Pair(0.7111112916177831, 400.4978794391355))
        // Walks backwards so removeAt does not shift entries still to be checked.
        for (i in list.size - 1 downTo 0) {
            if (list[i].bounds.getArea() < 1000.0) {
                list.removeAt(i)
            }
        }
        return list
    }

    /** Maps of the map folders that name no area ("areaPrim"): the personal maps of the old map list. */
    fun getFolderMaps(): List<MapSourceInfo> = getMapInfos().filter { it.getAttribute("areaPrim").isEmpty() }

    /** Maps that name their area ("areaPrim"), listed by area in the old map list. */
    fun getAreaMaps(): MutableList<MapSourceInfo> = getMapInfos().filterTo(ArrayList()) { it.getAttribute("areaPrim").isNotEmpty() }

    /** The maps of a pack still known here, found by their path or by their file name in [folder]. */
    fun resolvePacks(packs: List<MapSourceInfo>, folder: File): List<MapSourceInfo> =
        packs.mapNotNull { getMapInfo(it.path) ?: getMapInfo(File(folder, File(it.path).name)) }

    fun getMapInfo(path: String): MapSourceInfo? {
        return getMapInfo(File(path))
    }

    /**
     * Returns null unless FileUtils2.isMapFile accepts the file. It then looks for an exact path
     * match, and, for a map folder, for a cached entry at the parent's path.
     */
    fun getMapInfo(file: File): MapSourceInfo? {
        if (!FileUtils2.isMapFile(file)) {
            return null
        }
        for (info in getMapInfos()) {
            if (info.path == file.absolutePath) {
                return info
            }
        }
        if (FileUtils2.isMapDirectory(file)) {
            val parentFile = file.parentFile
            for (info in getMapInfos()) {
                if (info.path == parentFile?.absolutePath) {
                    return info
                }
            }
        }
        return null
    }

    /**
     * Returns the header version for Mapsforge files of version 4 or more that isOwnMapFile does
     * not recognise. Any other file, including a header read failure, goes to MapFileValidator:
     * valid gives 3, invalid records a problem and gives -1. Other errors give -1.
     */
    private fun getMapsForgeVersion(file: File): Int {
        var validator: MapFileValidator? = null
        try {
            var reader: MapsforgeReader? = null
            try {
                reader = MapsforgeReader(file)
                val info = reader.getHeader()?.getInfo()
                    ?: throw org.mapsforge.map.reader.header.MapFileException("Invalid header for '" + file.name + "'")
                // Recognised files of version 4 or more also fall through to the validator and
                // come back as 3, so getMapType types them 101503.
                if (info.fileVersion >= 4 && !isOwnMapFile(info.fileVersion, info.comment, info.mapDate)) {
                    return info.fileVersion
                }
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(logger, null), "getMapsForgeVersion($file)")
                }
            } finally {
                reader?.close()
            }
            // Also reached after the header read failed, since that exception is only logged.
            validator = MapFileValidator()
            val result = validator.validate(file)
            if (!result.isValid()) {
                MapProblems.getInstance().addProblem(file, result.toString())
                return -1
            }
            return 3
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getFileVersion($file)")
            }
        } finally {
            validator?.close()
        }
        return -1
    }

    /**
     * Reads only the first 28 bytes: a 20-byte magic string, one skipped int and the version int
     * (20 + 4 + 4 = 28). Versions 3 to 6 are returned; anything else, a non-".map" name or any
     * error gives -1.
     */
    private fun getMapsForgeVersionQuick(file: File): Int {
        var version = -1
        try {
            if (FileUtils2.isMapFile(file)) {
                if (TextCompare.same(FileUtils2.getExtension(file.name), "map")) {
                    val input = ProtoInput(FileUtils2.readFirstBytes(file, 28))
                    input.byteOrder = EncodingConfig.ByteOrder.BIG_ENDIAN
                    val header = input.readBytes(20)
                    if (String(header, StandardCharsets.UTF_8) != "mapsforge binary OSM") {
                        return -1
                    }
                    // the version follows one more int after the magic bytes
                    input.readInt()
                    // Example: a stored version of 2 or 7 leaves version at -1.
                    val fileVersion = input.readInt().takeIf { it in 3..6 }
                    if (fileVersion != null) {
                        version = fileVersion
                    }
                }
            }
            return version
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getMapsForgeVersionQuick($file)")
            }
            return -1
        }
    }

    /**
     * Keeps maps whose "loAddressVer" (when withAddress) or "loPoiVer" (when withPoi) parses to a
     * number above 0; with both flags false the result is always empty.
     */
    fun getMapsWithSearchData(withAddress: Boolean, withPoi: Boolean): List<MapSourceInfo> {
        val list = ArrayList<MapSourceInfo>()
        for (info in getMapInfos()) {
            val hasAddress = if (withAddress) {
                val s = info.getAttribute("loAddressVer")
                !s.isBlank() && NumberParser.toInt(s) > 0
            } else {
                false
            }
            val hasPoi = if (withPoi) {
                val s = info.getAttribute("loPoiVer")
                !s.isBlank() && NumberParser.toInt(s) > 0
            } else {
                false
            }
            if (hasAddress || hasPoi) {
                list.add(info)
            }
        }
        return list
    }

    /**
     * True only for version 3 or more, a date at or after the fixed timestamp, and a comment that,
     * lowercased and trimmed, contains all four marker substrings.
     */
    fun isOwnMapFile(version: Int, comment: String?, date: Long): Boolean {
        var z = false
        if (version < 3) {
            return false
        }
        if (comment != null) {
            val s2 = comment.lowercase().trim()
            if (1351724400000L <= date) {
                if (s2.contains("vendor") && s2.contains("www.vendor-maps-eu.example") &&
                    s2.contains("srtm.usgs.gov") && s2.contains("www.viewfinderpanoramas.org")
                ) {
                    z = true
                }
            }
        }
        return z
    }

    /**
     * Same test as isOwnMapFile, applied to a Mapsforge header info, but with a different second
     * marker substring.
     */
    fun isOwnMap(info: MapsforgeInfo): Boolean {
        var z = false
        if (info.fileVersion < 3) {
            return false
        }
        val s = info.comment
        if (s != null) {
            val s2 = s.lowercase().trim()
            if (1351724400000L <= info.mapDate) {
                if (s2.contains("vendor") && s2.contains("www.vendor-maps-app.example") &&
                    s2.contains("srtm.usgs.gov") && s2.contains("www.viewfinderpanoramas.org")
                ) {
                    z = true
                }
            }
        }
        return z
    }

    /**
     * Builds one list item per map, sorted by primary area, secondary area and name. Group headers
     * are inserted between areas. A map with a non-blank "areaReg" gets the name of the region
     * found for its "areaSec" as extra text.
     */
    fun createListItems(maps: List<MapSourceInfo>): List<ListItem> {
        val items = ArrayList<ListItem>()
        val size = maps.size
        for (i in 0 until size) {
            val info = maps[i]
            val item = ListItem(0L)
            item.setTitle(info.name)
            item.setDescription(MapLabels.getDescription(info))
            if (!info.getAttribute("areaReg").isBlank()) {
                val region = Regions.find(info.getAttribute("areaSec"))
                if (region != null) {
                    item.setExtraText(region.getName())
                }
            }
            item.setData(info)
            items.add(item)
        }
        if (items.size == 0) {
            return items
        }
        // Sorting first is what puts maps of the same area next to each other for the header pass.
        items.sortWith(Comparator { first, second -> compareByArea(first, second) })
        var area = (items[items.size - 1].getData()!! as MapSourceInfo).getAttribute("areaPrim")
        var added = false
        // Walks from the end and inserts a header for the later area wherever two neighbours
        // differ. Example: areas [a, a, b] give [A, a, a, B, b]. Inserting at i + 1 leaves the
        // indices still to be visited unchanged.
        for (i in items.size - 2 downTo 0) {
            val area1 = (items[i].getData()!! as MapSourceInfo).getAttribute("areaPrim")
            if (!area.equals(area1, true)) {
                items.add(i + 1, ListItem.createHeader(FileUtils2.capitalize(area)))
                area = area1
                added = true
            }
        }
        // The first group's header is added only when there are at least two areas; a list with
        // one area gets no headers.
        if (added) {
            items.add(0, ListItem.createHeader(FileUtils2.capitalize(area)))
        }
        return items
    }

    /**
     * Case-insensitive on primary area, then secondary area, then name.
     */
    private fun compareByArea(first: ListItem, second: ListItem): Int {
        val info1 = first.getData()!! as MapSourceInfo
        val info2 = second.getData()!! as MapSourceInfo
        val primary = info1.getAttribute("areaPrim").compareTo(info2.getAttribute("areaPrim"), true)
        if (primary != 0) {
            return primary
        }
        val secondary = info1.getAttribute("areaSec").compareTo(info2.getAttribute("areaSec"), true)
        if (secondary != 0) {
            return secondary
        }
        return info1.name.compareTo(info2.name, true)
    }

    /**
     * Order comes from MapDistance's own comparison for each map against the location's shape.
     */
    fun sortByDistance(maps: List<MapSourceInfo>, location: GeoLocation): List<MapSourceInfo> {
        val shape = GeoUtils.locationToShape(location)
        val wrapped = ArrayList<MapDistance>()
        for (info in maps) {
            wrapped.add(MapDistance(info, shape))
        }
        wrapped.sort()
        val result = ArrayList<MapSourceInfo>()
        val size = wrapped.size
        for (i in 0 until size) {
            result.add(wrapped[i].getMap())
        }
        return result
    }

    /**
     * Every cached map lands in exactly one of getRasterMaps and getVectorMaps, as decided by
     * MapInfoChecks.isVectorMap.
     */
    fun getRasterMaps(): List<MapSourceInfo> {
        val list = ArrayList<MapSourceInfo>()
        for (info in getMapInfos()) {
            if (!MapInfoChecks.isVectorMap(info)) {
                list.add(info)
            }
        }
        return list
    }

    fun getVectorMaps(): List<MapSourceInfo> {
        val list = ArrayList<MapSourceInfo>()
        for (info in getMapInfos()) {
            if (MapInfoChecks.isVectorMap(info)) {
                list.add(info)
            }
        }
        return list
    }

    /** Map of the [file], `null` when it holds no valid map. */
    fun loadMap(file: File): MapFileBase? = loadMapFileIfValid(file)

    /** Map of the [file]; with [validate] only a valid one, otherwise `null`. */
    fun findMap(file: File, validate: Boolean): MapFileBase? = loadMapFileIfValid(file, validate)

    /** Offline map shown now on the main map, `null` while none. */
    @Volatile
    var activeMap: MapSource? = null
        private set

    /** [map] is shown now on the main map; it goes first in the list of recently shown maps. */
    fun setActiveMap(map: MapSource) {
        activeMap = map
        // Only file-based maps are written to MapHistory, keyed by absolute path; other sources
        // only become active.
        if (map is MapFileBase) {
            MapHistory.add(MapHistory.Default(map.file.absolutePath))
        }
    }

    /** Same as [initialize]: the list of maps is read again. */
    fun reload(activity: AppActivity?, skipDialog: Boolean, runnable: Runnable?, listener: Listener?) =
        initialize(activity, skipDialog, runnable, listener)

    /** Same as [reload]: the maps are loaded again in the activity [task] runs in. */
    fun runTask(task: AppActivity?, skipDialog: Boolean, runnable: Runnable?, listener: Listener?) =
        initialize(task, skipDialog, runnable, listener)

    /** [dir] may hold maps (see [isMapDirectoryValid]). */
    fun checkDirectory(dir: File): Boolean = isMapDirectoryValid(dir)

    /** [file] is a map file of a known type. */
    fun checkFile(file: File): Boolean = getMapType(file, true) != -1

    /**
     * Like the other path lookups: null when the path is missing or holds no valid map.
     */
    fun findMapByPath(path: String): MapFileBase? = loadMapFileIfValid(path)

    fun findFile(path: String): MapFileBase? = loadMapFileIfValid(path)

    fun findMapByFile(file: File): MapFileBase? = loadMapFileIfValid(file)

    /**
     * Used by InitializeReceiver when no listener is given, so initializeMaps never has to check
     * for null.
     */
    class EmptyListener : Listener {
        override fun onFileLoaded(file: File, index: Int) {}

        override fun onFileChecked(file: File, valid: Boolean) {}

        override fun onCount(count: Int) {}

        override fun onMapsLoaded(maps: ArrayList<MapSourceInfo>) {}
    }

    /**
     * Task run by the initialize dialog: read runs the scan and write runs the callback and posts
     * the event. initialize calls the same two methods directly when no dialog is shown.
     */
    internal class InitializeReceiver(
        private val listener: Listener?,
        private val callback: Runnable?
    ) : GroupExtractorBase() {
        override fun read(extractor: TaskContext) = onResult(extractor)

        override fun write() = done()

        /**
         * The extractor argument is not used; the scan only needs the listener.
         */
        fun onResult(extractor: TaskContext?) {
            val read1 = listener
            if (read1 != null) {
                MapManager.initializeMaps(read1)
            } else {
                MapManager.initializeMaps(EmptyListener())
            }
        }

        /**
         * The callback runs before MapsReloaded is posted, so it sees the rebuilt list first.
         */
        fun done() {
            if (callback != null) {
                callback.run()
            }
            EventBus.getDefault().post(AppEvents.MapsReloaded())
        }
    }

    /**
     * Called by initializeMaps in the order onCount, then for each file onFileLoaded and
     * onFileChecked, then onMapsLoaded once at the end.
     */
    interface Listener {
        fun onCount(count: Int)
        fun onFileChecked(file: File, valid: Boolean)
        fun onFileLoaded(file: File, index: Int)
        fun onMapsLoaded(maps: ArrayList<MapSourceInfo>)
    }

    /**
     * Data-class equality on type and file is what lets getMapFiles drop duplicates with
     * distinct().
     */
    private data class MapFileLocal(val mapType: Int, val file: File)

    /** [file] is a usable map folder (or map file). */
    fun isValid(file: File): Boolean =
        if (file.isDirectory) isMapDirectoryValid(file) else file.isFile && isMapFileValid(file)

    /** Size of [file] (a folder: of the files in it and its sub-folders) as a short text. */
    fun formatSize(file: File): String {
        /**
         * A plain file gives its own length; a folder gives the sum over all files found by
         * walking it.
         */
        val size = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        return android.text.format.Formatter.formatShortFileSize(AppContext.context, size)
    }
}

/**
 * Lets the sorting code use getArea() on any geometry.
 */
private fun GeoShape.getArea(): Double = area()
