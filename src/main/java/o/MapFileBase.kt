package o

import com.dradenia.locus.core.R
import com.dradenia.locus.utils.exceptions.InitializingProblemException
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import app.Logger4
import o.MapPrefs.FolderPref as PrefSetDirectory

/**
 * Basic class for map file. Following is implemented:
 * - finding of any zoom level
 * - opaque map source interface
 * - caching
 * - reading & writing information to stream (in ByteArrayWriter & RandomAccessReader classes)
 */
abstract class MapFileBase(
    val fileType: Int,
    val file: File,
    loadingMode: LoadingMode = MapSource.defaultLoadingMode()
) : MapSource(file.absolutePath.hashCode().toString(), loadingMode) {
    // list of available zooms
    private val zoomLevelList = mutableListOf<ZoomLevel>()
    val zoomLevels: List<ZoomLevel>
        get() = zoomLevelList

    /** Items of the map: its zoom levels (same as [zoomLevels]). */
    val items: List<ZoomLevel>
        get() = zoomLevelList

    /** Lowest zoom of the map, 0 without zoom levels. */
    val minZoom: Int
        get() = zoomLevelList.minOfOrNull { it.id } ?: 0

    /** Highest zoom of the map, 0 without zoom levels. */
    val maxZoom: Int
        get() = zoomLevelList.maxOfOrNull { it.id } ?: 0

    /** Time the map's file was last changed. */
    val timestamp: Long
        get() = file.lastModified()

    /** Image shown for the map in lists: its preview (see [getPreviewFile]). */
    val mappingFile: File
        get() = getPreviewFile()

    /** Primary area of the map (its [category]). */
    val areaPrim: String
        get() = category

    /** Secondary area of the map (its [subCategory]). */
    val areaSec: String
        get() = subCategory

    /** Region of the map (its [fileName]). */
    val areaReg: String
        get() = fileName

    // assigned item info
    protected var itemInfo: ItemInfo? = null
        private set

    // details of the map from its item info
    var metadata: Map<String, String> = emptyMap()
        private set

    // indicate if background (or other passive) rendering is enabled
    open val isMapBackgroundEnabled: Boolean
        get() = HardwareButtonPrefs.mapPrefs.resolveValue()

    // indicate if background download is enabled
    open val isDownloadEnabled: Boolean
        get() = HardwareButtonPrefs.downloadPrefs.resolveValue()

    // indicate if cache is enabled
    open val isCacheEnabled: Boolean
        get() = true

    // scale factor applied to loaded zoom levels, 1.0f for none
    open val scaleFactor: Float
        get() = density()

    /** Scale of the map's tiles on the screen (see [scaleFactor]), 1.0f for none. */
    open fun density(): Float = 1.0f

    /** Default scale of the map's background. */
    open val defaultScale: Float
        get() = MapController.defaultScale()

    /** A locked map is not changed by the app (see [isReadOnly]). */
    open val isLocked: Boolean
        get() = isReadOnly()

    /** Icon of the map in lists (see [iconResId]). */
    open val iconRes: Int
        get() = iconResource()

    /** Icon of the map in lists, 0 for none. */
    open fun iconResource(): Int = 0

    override fun iconResId(): Int = iconRes

    /** Tiles may be written into the map (not for a map that [isReadOnly]). */
    open val isWritable: Boolean
        get() = !isReadOnly()

    /** The map's tiles have transparent parts (drawn over the map below). */
    open fun isTransparent(): Boolean = false

    /** Opacity the map's tiles are drawn with, 1.0f for opaque. */
    open fun opacity(): Float = 1.0f

    /** Reads the map's levels (same as [initializeMap]); a map may release after it what it opened to read them. */
    open fun read() = initializeMap()

    /** Attribution of the map's tiles (its provider's). */
    open val attribution: CharSequence
        get() = mapProvider.getAttribution() ?: ""

    /** Zoom levels of the map under the names the tile map files give them. */
    typealias CalibrationEntry = ZoomLevel
    typealias Level = ZoomLevel

    var mapProvider: OnlineMapProvider = MapProviderRegistry.getProvider(6)!!

    /** Same as [mapProvider]. */
    fun mapProvider(): OnlineMapProvider = mapProvider

    /** The map's tiles come from [provider] from now on. */
    fun registerProvider(provider: OnlineMapProvider) {
        mapProvider = provider
    }

    /** Same as [registerProvider]. */
    fun configureProvider(provider: OnlineMapProvider) = registerProvider(provider)

    /** The map can give its tiles now (by default: its zoom levels are loaded). */
    open fun isReady(): Boolean = isLoaded

    /** The map's coverage is its own, not the one of its zoom levels. */
    open fun hasCustomBounds(): Boolean = false

    /** The map's tiles come from the online map [id] from now on (nothing changes for an unknown id). */
    fun setProviderId(id: Int) {
        MapProviderRegistry.getProvider(id)?.let { mapProvider = it }
    }

    /**
     * Constructor.
     * @param file source file
     * @param loadingMode [LoadingMode] which should be used
     */
    init {
        // load item info
        itemInfo = ItemInfo.fromFile(file)
        // A title from item info wins; the file-name fallback below runs only when the name is
        // still empty.
        itemInfo?.details?.let {
            name = it.title.value
            metadata = it.metadata
        }

        // fast name resolving, should be corrected by parsing later
        if (!StringUtils.isNotEmpty(name)) {
            // strip extension if there is such
            name = FileUtils2.removeExtension(file.name)

            // fix db file names
            if (name.endsWith(".otrk2")) {
                // ".otrk2" is 6 characters, so "roads.otrk2" becomes "roads".
                name = name.substring(0, name.length - 6)
            }

            // fix osm file names
            if (name.endsWith(".osm")) {
                name = name.substring(0, name.length - 4)
            }

            // fix osm_en file names
            if (name.lowercase(Locale.ROOT).endsWith(" en")) {
                // The check ignores case, so "Alps EN" becomes "Alps"; the checks run in order, so
                // each one sees what the previous left.
                name = name.substring(0, name.length - 3)
            }
        }
    }

    /**
     * Try to find previous zoom to the requested one.
     * @param desc current zoom to search from
     * @return zoom or `null` if not found
     */
    fun findPrevious(desc: Calibration): ZoomLevel? {
        // Index 0 has no previous level. With duplicate descriptors the first match above index 0
        // wins.
        zoomLevels.indices
                .filter { it > 0 && zoomLevels[it].descriptor == desc }
                .forEach { return zoomLevels[it - 1] }

        // no such previous
        return null
    }

    /**
     * Try to find next zoom to requested one.
     * @param desc current zoom to search from
     * @return zoom or `null` if not found
     */
    fun findNext(desc: Calibration): ZoomLevel? {
        // The last index has no next level. With duplicate descriptors the first match wins.
        zoomLevels.indices
                .filter { it < zoomLevels.size - 1 && zoomLevels[it].descriptor == desc }
                .forEach { return zoomLevels[it + 1] }

        // no such next
        return null
    }

    /** The map's levels cover different areas, so parts of its area are empty at some zooms. */
    fun hasGap(): Boolean = zoomLevels.any { it.geometry != zoomLevels.first().geometry }

    /** Content of the tile of [request] (same as [loadTile]; map files read their tile here). */
    open fun createTile(request: TileImageRequest): TileContent =
        throw UnsupportedOperationException("loadTile/createTile of ${javaClass.simpleName}")

    override fun loadTile(request: TileImageRequest): TileContent = createTile(request)

    /** Request of tile [x], [y] at [zoom] (same as [createRequest]; map files give their own tile here). */
    open fun getTileRequest(layer: MapLayer, c: Calibration, x: Int, y: Int, zoom: Int): TileImageRequest =
        super.createRequest(layer, c, x, y, zoom)

    override fun createRequest(layer: MapLayer, it: Calibration, x: Int, y: Int, zoom: Int): TileImageRequest =
        getTileRequest(layer, it, x, y, zoom)

    /** Tiles are limited to the area of their level (the levels differ, see [hasGap]). */
    fun usesGeometry(): Boolean = hasGap()

    /** Next finer level to the one matching [c], to fill gaps of that level. */
    fun findEntry(c: Calibration): ZoomLevel? = zoomLevels.find { it.descriptor.matches(c) }?.let { findNext(it.descriptor) }

    /** Next coarser level to the one matching [c], to fill gaps of that level. */
    fun findNearest(c: Calibration): ZoomLevel? = zoomLevels.find { it.descriptor.matches(c) }?.let { findPrevious(it.descriptor) }

    /** This map is the one shown now on the main map. */
    fun activate() = MapManager.setActiveMap(this)

    open fun isFileReady(): Boolean {
        return file.exists() && file.isFile
    }

    /**
     * Sort input zoom levels by theirs zoom and update map geometry if necessary.
     * @param levels input levels
     * @return indicate if initialization was successful
     */
    private fun finishLoading(levels: MutableList<ZoomLevel>): Boolean {
        // The list is cleared before the empty check, so a failed load leaves no levels and
        // isValid returns false.
        zoomLevelList.clear()

        if (levels.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "finishLoading(), no available zooms")
            }
            return false
        }

        // sort acquired list
        if (levels.size > 1) {
            // Levels are kept in ascending scale order; findPrevious and findNext rely on this
            // order.
            levels.sortBy { it.scale }
        }

        var previousGeometry: Geometry? = null
        for (oldZoom in levels) {
            // The scaled level keeps the original geometry instead of the one carried by the
            // scaled descriptor.
            val zoom: ZoomLevel = if (scaleFactor != 1.0f) {
                ZoomLevel.create(oldZoom.descriptor.scaled(scaleFactor)).apply {
                    this.geometry = oldZoom.geometry
                }
            } else {
                oldZoom
            }

            // add to list
            zoomLevelList.add(zoom)

            // in case that current geometry is not defined, use any
            // level and it's geometry else expand it by requested
            // one, in case that it differs from the previous level
            if (this.geometry == null) {
                // A copy, so this map's geometry is not the same instance as the first level's.
                this.geometry = zoom.geometry.copy()
            } else if (oldZoom.geometry != previousGeometry) {
                // Adjacent levels that share one geometry are merged only once.
                this.geometry = this.geometry!!.nearest(zoom.geometry)
            }
            // The original level's geometry is tracked, so the comparison is unaffected by
            // scaling.
            previousGeometry = oldZoom.geometry
        }

        // check if initialization was successful
        return isValid()
    }

    override fun isValid(): Boolean {
        if (!super.isValid()) {
            return false
        }

        // check source file
        if (!FileUtils2.exists(file)) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "isValid, file does not exists: '$file'")
            }
            return false
        }

        // check for map zooms
        if (zoomLevelList.isEmpty()) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "isValid, no zoom levels: '$file'")
            }
            return false
        }

        // all checks passed
        return true
    }

    open val tileSize: Int
        get() = if (zoomLevelList.isNotEmpty()) zoomLevelList[0].descriptor.tileWidth().toInt() else 256

    override fun getDisplayName(): CharSequence {
        return mapProvider.getName()
    }

    /**
     * Lookup given string in assigned item information. In case that item info object
     * is not available, empty string is used.
     * @param key key to lookup
     * @return value or empty string is nothing available
     */
    protected fun lookupInfo(key: String): String {
        itemInfo?.details?.lookup(key)?.let {
            return it
        }
        return ""
    }

    /*******************************************************
     *  LOAD/SAVE FUNCTIONALITY
     */
    /**
     * Load ZoomLevel values from the map into given array and write them
     * to given writer.
     * @param levels array to load zoom levels to
     * @param output output writer to write levels to
     */
    @Throws(InitializingProblemException::class, FileNotFoundException::class)
    protected open fun writeLevels(levels: MutableList<ZoomLevel>, output: ByteArrayWriter) = saveTo(levels, output)

    /**
     * Read ZoomLevel values from given reader and write them to
     * given array.
     * @param levels array to read new zoom levels to
     * @param input given input to read from
     */
    @Throws(InitializingProblemException::class)
    protected open fun readLevels(levels: MutableList<ZoomLevel>, input: RandomAccessReader) = loadFrom(levels, input)

    /** Other-name pair of [writeLevels]/[readLevels] (a zoom level is a part): a map overrides one pair. */
    protected open fun saveTo(parts: MutableList<ZoomLevel>, output: ByteArrayWriter): Unit = writeEntries(parts, output)

    protected open fun loadFrom(parts: MutableList<ZoomLevel>, input: RandomAccessReader): Unit = readEntries(parts, input)

    /** Other-name pairs of [writeLevels]/[readLevels] (a zoom level is an entry, an item). */
    @Throws(InitializingProblemException::class)
    protected open fun writeEntries(entries: MutableList<ZoomLevel>, writer: ByteArrayWriter): Unit = addEntries(entries, writer)

    @Throws(InitializingProblemException::class)
    protected open fun readEntries(entries: MutableList<ZoomLevel>, reader: RandomAccessReader): Unit = readItems(entries, reader)

    protected open fun addEntries(entries: MutableList<ZoomLevel>, writer: ByteArrayWriter): Unit = addItems(entries, writer)

    protected open fun addItems(items: MutableList<ZoomLevel>, output: ByteArrayWriter): Unit =
        throw UnsupportedOperationException("writeLevels/saveTo of ${javaClass.simpleName}")

    protected open fun readItems(items: MutableList<ZoomLevel>, input: RandomAccessReader): Unit =
        throw UnsupportedOperationException("readLevels/loadFrom of ${javaClass.simpleName}")

    /**
     * Assign provider into current map source according to input path.
     */
    fun applyPath(pathObj: PrefSetDirectory) {
        // specify default values (has to be set to something!)
        category = ""
        // All three fields are reset first, so every early return leaves them empty rather than
        // stale.
        subCategory = ""
        fileName = ""

        // get path part
        val path = PathConverter.toPath(pathObj)
        if (!StringUtils.isNotEmpty(path)) {
            return
        }
        val baseDir = File(path)
        val mapFile = file
        val parentFile = mapFile.parentFile

        // file is basic in base directory
        if (parentFile == baseDir) {
            // File lies directly in the base directory.
            category = " mapsVector"
            return
        }

        // ensure that file is in category and sub category directory
        val parentLevel1 = parentFile.parentFile
        // One directory deep: that directory is the category and the file name is the sub
        // category.
        if (parentLevel1 == baseDir) {
            category = parentFile.name
            subCategory = mapFile.name
            return
        }
        // Deeper files use only the two nearest directories; anything above them is ignored.
        category = parentLevel1.name
        subCategory = parentFile.name
        fileName = mapFile.name
    }

    // get file name where cache data is saved
    private fun cacheFile(): File {
        // The name hashes the path plus the file length, so a file whose size changes gets a new
        // cache entry.
        return File(MapManager.cacheDir,
            HashUtils.hash(file.absolutePath + file.length()))
    }

    /** Get preview file which should be located in cache directory. */
    open fun getPreviewFile(): File {
        // The preview shares the cache name plus ".png", which lets clearCache remove both
        // together.
        return File(cacheFile().absolutePath + ".png")
    }

    /**
     * Get size of map.
     * @return size of map in bytes, or -1 if nothing available
     */
    open fun getSize(): Long {
        return when {
            // A plain file gives its length, a directory the total of its contents, and anything
            // else, including a missing path, gives -1.
            file.isFile -> {
                file.length()
            }
            file.isDirectory -> {
                FileUtils2.getSize(file)
            }
            else -> {
                -1L
            }
        }
    }

    /**
     * Get information if map source is still valid.
     */
    open val isSourceValid: Boolean
        get() {
            // Item info is refreshed every time this is read, even though the result depends only
            // on the file.
            itemInfo?.refresh()

            // default implementation
            return PathConverter.isValid(file)
        }

    /** A map that can't be written to (its files are not changed by the app). */
    open fun isReadOnly(): Boolean = false

    /** A map with settings of its own the user may change. */
    open fun isConfigurable(): Boolean = false

    /** Space the map takes on the disk, in bytes (same as [getSize]). */
    open fun sizeOnDisk(): Long = getSize()

    /**
     * Deletes the map's file (or folder), its cached data and preview.
     * @return `true` if the map's file is gone
     */
    override fun deleteFiles(): Boolean = remove()

    /** The map needs a licence when its item info says so ("license": "required"). */
    override fun getInfo(): MapSource.Info =
        MapSource.Info(MapSource.License(metadata["license"].equals("required", true)), icon = iconResId()).apply {
            // described by the map the tiles come from, detailed by the map's file
            description = getDisplayName()
            details = file.name
        }

    open fun remove(): Boolean {
        clearCache()
        return FileUtils2.deleteQuietly(file)
    }

    /**
     * Delete cached zoom levels and preview of this map.
     */
    fun clearCache() {
        FileUtils2.delete(cacheFile())
        FileUtils2.delete(getPreviewFile())
    }

    /**
     * Initialize map source.
     */
    fun initializeMap() {
        try {
            // check if file is ready for initialization
            if (!isFileReady()) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "initialize(), file: $file not ready for init in $this")
                }
                return
            }

            // clear zoom list
            zoomLevelList.clear()
            val tmpList = mutableListOf<ZoomLevel>()

            // check if there should be some cache
            if (isCacheEnabled) {
                val cacheFile = cacheFile()
                var cacheData = FileUtils2.readBytes(cacheFile)
                var cacheError = false

                // check cache consistency
                if (cacheData != null && cacheData.size <= 4) {
                    // The header is read back with readInt, so cached data no longer than that
                    // header holds no levels and is dropped as corrupt.
                    clearCache()
                    cacheData = null
                }

                if (cacheData == null) {
                    // no cache data, generate new container
                    val dst = ByteArrayWriter().apply {
                        write(fileType)
                    }
                    // writeLevels fills tmpList and appends the levels after the fileType header;
                    // that combined buffer becomes the cache.
                    writeLevels(tmpList, dst)

                    // loaded list is empty, there are no
                    // levels found, show user information
                    if (tmpList.isEmpty()) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(logger, null),
                                "initialize(), `zoom` container is empty")
                        }
                        UserNotifier.show(ResourceUtils.get(R.string.problem_with_file_X, file),
                            ErrorLogger.Duration.LONG)
                        // Nothing is written to the cache here, so the next initialization calls
                        // writeLevels again.
                        return
                    }

                    // save data
                    cacheData = dst.toByteArray()
                    FileUtils2.writeBytes(cacheData, cacheFile)
                } else {
                    // check cache consistency
                    val src = RandomAccessReader(cacheData)
                    // A cache whose leading value differs from this fileType was written for
                    // another kind of map and is rejected.
                    cacheError = src.readInt() != fileType
                    if (!cacheError) {
                        // read cached zoom levels
                        readLevels(tmpList, src)
                        // A cache that parses but yields no levels is treated the same as a
                        // corrupt one.
                        cacheError = tmpList.isEmpty()
                    }
                }

                // check for some cache issue
                if (cacheError) {
                    clearCache()
                    // clearCache deleted the cache file, so this second pass takes the rebuild
                    // branch and never reads a cache; the recursion goes one level deep.
                    initializeMap()
                    return
                }
            } else {
                // there is no cache, just read original data
                writeLevels(tmpList, ByteArrayWriter())
            }

            // finish initialization
            finishLoading(tmpList)
        } catch (e: InitializingProblemException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "initializeMap()")
            }
            // Only this exception type is reported, with an empty message when it has none; any
            // other exception is just logged.
            MapProblemReporter.getInstance().addProblem(file, e.message ?: "")
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "initializeMap()")
            }
        }
    }

    // hook for subclasses, does nothing by default
    open fun destroy() { clear() }

    /** Releases what the map reads from (open files); by default nothing. */
    open fun clear() {}

    /** File the map is read from (same as [file]). */
    fun sourceFile(): File = file

    /** Path of the file the map is read from. */
    fun filePath(): String = file.path

    /** Folder the map's file is in. */
    fun parentPath(): File = file.absoluteFile.parentFile ?: file

    /** File holding the map's content (by default its [file]). */
    open fun contentFile(): File? = file

    /** Whether the map's file is there. */
    open val exists: Boolean
        get() = file.exists()

    /** The map can be used now (by default: its file is there). */
    open fun isAvailable(): Boolean = exists

    /** Whether the map's zoom levels are loaded. */
    open val isLoaded: Boolean
        get() = zoomLevelList.isNotEmpty()

    /** Size of the map's data in bytes (same as [getSize]). */
    open fun totalSize(): Long = getSize()

    /** Name of the map shown in lists (its [name]). */
    open val label: String
        get() = name

    /** The user named the map [name]. */
    open fun setCustomName(name: String) {
        this.name = name
    }

    /** Reads the map's item info again. */
    open fun refresh() {
        itemInfo?.refresh()
    }

    /** Releases what the map holds open (same as [destroy]). */
    open fun close() = destroy()

    /** Other-name member: [initializeMap]. */
    fun load() = initializeMap()

    /** Other-name members: [file], [zoomLevels]; the map that holds the levels is this one. */
    fun mapFile(): File = file

    fun parts(): List<ZoomLevel> = zoomLevels

    fun nestedSource(): MapFileBase = this

    companion object

    /** Other names of a zoom level of the map. */
    typealias Item = ZoomLevel
    typealias Entry = ZoomLevel

    /**
     * Helper class for standard map interaction. Provides additional
     * information about zooms.
     */
    /** A zoom level as the vector maps name it ([MapFileV3], [MapFileV4]). */
    typealias Info = ZoomLevel

    class ZoomLevel private constructor(desc: Calibration) {
        /** Get descriptor of this level. */
        val descriptor = desc
        /** Scale factor for this level. */
        val scale = desc.scale

        /** Zoom of this level (its descriptor's zoom level). */
        val id: Int
            get() = descriptor.zoomLevel()

        /** Get map geometry or it's part defined for this zoom. */
        var geometry: Geometry = desc.geometry as Geometry

        /** Other-name members: [descriptor], [geometry]. */
        fun calibration(): Calibration = descriptor

        fun geometry(): Geometry = geometry

        /** Zoom of the level as its camera scale, the calibration's resolution (levels of maps that match within 10% are merged). */
        fun zoom(): Double = descriptor.resolution

        companion object {

            /**
             * Create ZoomLevel representation.
             * @param desc descriptor for this level
             * @param geometry applied geometry
             */
            fun createWithGeometry(desc: Calibration, geometry: Geometry): ZoomLevel = create(desc, geometry)

            fun create(desc: Calibration,
                    geometry: Geometry = desc.geometry as Geometry): ZoomLevel {
                // Without an explicit geometry the one from the descriptor is kept.
                return ZoomLevel(desc).apply {
                    this.geometry = geometry
                }
            }

            /**
             * Read everything from input stream.
             */
            fun read(src: RandomAccessReader): ZoomLevel = fromInput(src)

            fun fromInput(src: RandomAccessReader): ZoomLevel {
                return ZoomLevel(src.readStorable(Calibration::class.java)).apply {
                    // The geometry follows the descriptor in the stream; this order must match
                    // writeTo.
                    geometry = GeometryUtils.read(src)!!
                }
            }
        }

        val label: String
            get() {
                val z = ZoomValue(zoom())
                return when {
                    // When the scale's zoom equals the descriptor level, the label is that zoom
                    // minus 8, e.g. zoom 15 shows "7".
                    z.level == descriptor.zoomLevel() -> {
                        // zoom matches level of descriptor
                        (z.level - 8).toString()
                    }
                    descriptor.name.isNotBlank() -> {
                        // zoom with name field
                        descriptor.name
                    }
                    else -> {
                        // zoom without name, use just zoom level
                        descriptor.zoomLevel().toString()
                    }
                }
            }

        /**
         * Helper method to write everything into given writer stream.
         * @param dst stream to write into
         */
        fun writeTo(dst: ByteArrayWriter) {
            // The write order must match fromInput: descriptor first, then geometry.
            dst.writeStorable(descriptor as SerializableBase)
            GeometryUtils.write(geometry, dst)
        }
    }
}

/**
 * Area covering this geometry and [other]: the box around both (the coverage of a map whose zoom
 * levels cover different areas).
 */
private fun Geometry.nearest(other: Geometry): Geometry = GeometryUtils.toGeometry(RectD(
    Math.min(minX(), other.minX()), Math.max(maxY(), other.maxY()),
    Math.max(maxX(), other.maxX()), Math.min(minY(), other.minY())))
