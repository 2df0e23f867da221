package o

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.io.FileNotFoundException
import app.Logger4
import o.GeometryReader as BlobReader
import o.WkbWriter as BlobWriter

/**
 * MAP file support class.
 */
abstract class VectorMapFile(
        version: Int,
        file: File) : MapFileBase(version, file, LoadingMode.ALWAYS_LAZY) {

    var mapFile: File? = null
        private set
    private var osmDate: Long = 0

    /**
     * @return POIs version in POI file
     */
    var poiVersion = 0
        private set

    /**
     * @return Address version in POI file
     */
    var addressVersion = 0
        private set

    private var readOnly = false
    override fun isReadOnly(): Boolean {
        return readOnly
    }

    protected var dradenia = false

    /**
     * @return MAP type
     */
    val mapType: MapType
        get() {
            // The dradenia flag takes precedence over the file-name suffix.
            if (dradenia) {
                return MapType.DRADENIA
            }

            val fileName = sourceFile().name
            return if (fileName.endsWith("_oam.osm.map", true)) {
                MapType.OPEN_ANDRO_MAPS
            } else {
                MapType.UNKNOWN
            }
        }

    /**
     * @return MAP files path
     */
    /** Other-name member: [mapType] (the kind of the map, Mode in the callers). */
    fun mode(): MapType = mapType

    val mapPath: String
        get() = if (mapFile != null) {
            mapFile!!.absolutePath
        } else {
            ""
        }

    /**
     * @return size of used disk	space for full map
     */
    override fun sizeOnDisk(): Long {
        var res = sourceFile().length()
        val file = mapFile
        if (file != null) {
            // The total includes both the map file and its database file.
            res += file.length()
        }
        return res
    }

    override fun remove(): Boolean {
        // The database file is deleted before the map itself.
        FileUtils.delete(mapFile)

        return super.remove()
    }

    private fun logInit(e: Throwable, f: File?) {
        val logger = LogCategory.default
        // The error is logged only when the logger's level admits ERROR.
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), "initialize(), file: $f")
        }
    }

    /**
     * @return <b>TRUE</b> if map file is valid
     */
    val isMapFileValid: Boolean
        get() {
            val f = mapFile
            // An empty file counts as invalid.
            return f != null && f.isFile && f.length() > 0
        }

    /**
     * Indicates if at least one address table is set on map file.
     *
     * @return boolean if map has address tables on map file
     */
    val hasAddressDb: Boolean
        get() = addressVersion > 0

    /**
     * Indicates if at least one POI table is set on map file.
     *
     * @return boolean if map has POI tables on map file
     */
    val hasPoiDb: Boolean
        get() = poiVersion > 0

    /**
     * @return Theme registry
     */
    val themeRegistry: LocalThemeManager.ThemeNames?
        get() {
            // check if preference is defined
            val themePath = lookupInfo("map_theme_file")
            if (!StringUtils.isNotEmpty(themePath)) {
                return null
            }
            // Every "./" is removed, not only a leading one.
            val themeFile = File(themePath.replace("./", ""))

            // prepare registry
            return LocalThemeManager.ThemeNames { r ->
                r.folder = themeFile.parent ?: ""
                r.xmlFile = themeFile.name
            }
        }

    /** Code of the map's country or language, as it is stored (the map's [name] until resolved). */
    fun countryCode(): String = name

    /** Description of the map's source (its [subtitle]). */
    fun getSourceName(): String = subtitle

    fun setDescription(text: String) {
        subtitle = text
    }

    /** Continent of the map (its [category]). */
    val description: String
        get() = category

    /** Country of the map (its [subCategory]). */
    val city: String
        get() = subCategory

    fun setContinent(value: String) {
        category = value
    }

    fun setCountry(value: String) {
        subCategory = value
    }

    fun setRegion(value: String) {
        fileName = value
    }

    /** Area of the map, as stored with its data (its [geometry]). */
    val database: Geometry
        get() = geometry ?: GeometryFactory.getInstance().toEnvelope(arrayOf(Coordinate(), Coordinate()))

    fun setDatabase(area: Geometry) {
        geometry = area
    }

    /** Theme attached to the map (same as [themeRegistry]). */
    fun getTheme(): LocalThemeManager.ThemeNames? = themeRegistry

    /**
     * Set all map parameters using defined MAP file
     *
     * @param setCountryGeocoder also resolve the geo-region name from the country code
     */
    fun load(setCountryGeocoder: Boolean) {
        // reset values
        addressVersion = 0
        // Versions are reset first so that a failed or skipped load leaves no values from a
        // previous call.
        poiVersion = 0
        osmDate = 0

        // get country name code for geo-coder
        if (setCountryGeocoder) {
            // get geo-region
            val sr = IconLoader.findRegion(countryCode())

            // set geocoder object
            if (sr != null) {
                name = sr.displayName()
            }
        }

        // check if DB file exists
        val dbFile = dbFileFor(sourceFile())

        // check if file is valid
        if (!FileUtils2.isValidFile(dbFile)) {
            // This return leaves mapFile as it was.
            return
        }

        // open database
        val db = try {
            SQLiteDatabase.openDatabase(dbFile!!.path, null, SQLiteDatabase.OPEN_READONLY)
        } catch (e: FileNotFoundException) {
            logInit(e, dbFile)
            mapFile = null
            return
        } catch (e: Exception) {
            logInit(e, dbFile)
            mapFile = null
            return
        }

        // connections open, try to get data
        try {
            // load meta data
            loadMetaData(db)

            // set values
            checkAddressTables(db)
            // These run after loadMetaData because they override the versions read from MetaData
            // with what the tables actually contain.
            checkPoiTables(db)

            // define map file properties
            mapFile = dbFile
        } catch (e: FileNotFoundException) {
            logInit(e, dbFile)
            mapFile = null
        } catch (e: Exception) {
            logInit(e, dbFile)
            mapFile = null
        } finally {
            // close connection
            CloseQuietly.close(db)
        }
    }

    /**
     * Read map meta data from the given input.
     *
     * @param ois input to read data from
     */
    fun readFrom(ois: ProtoInput) {
        // read values
        addressVersion = ois.readInt()
        // The read order must mirror writeTo field by field: two ints, a long, two strings, a
        // length-prefixed blob, a flag, then four strings only when the flag is true.
        poiVersion = ois.readInt()
        osmDate = ois.readLong()
        // read names and prepared source descriptions
        val strLngCode = ois.readString()
        name = strLngCode
        val strDescSqlite = ois.readString()
        setDescription(strDescSqlite)
        // read stored binary data
        val geoSqlite = ois.readInt()
        setDatabase(BlobReader().read(ois.readBytes(geoSqlite)))
        // check if file exist
        val fileExist = ois.readBoolean()
        if (fileExist) {
            mapFile = File(ois.readString())
            setContinent(ois.readString())
            setCountry(ois.readString())
            setRegion(ois.readString())
        }
    }

    /**
     * Write map meta data to the given output.
     *
     * @param oos output to write data to
     */
    fun writeTo(oos: ProtoOutput) {
        // write values
        oos.writeInt(addressVersion)
        oos.writeInt(poiVersion)
        oos.writeLong(osmDate)
        oos.writeString(countryCode())
        oos.writeString(getSourceName())
        // write binary data
        val url = BlobWriter().write(database)
        // The byte count comes first so that readFrom knows how many bytes to take for the blob.
        oos.writeInt(url.size)
        oos.writeBytes(url)
        // check if database file exist
        if (mapFile != null) {
            // The flag tells readFrom whether the four trailing strings follow. With no map file,
            // nothing is written after it.
            oos.writeBoolean(true)
            oos.writeString(mapFile!!.absolutePath)
            oos.writeString(description)
            oos.writeString(city)
            oos.writeString(fileName)
        } else {
            oos.writeBoolean(false)
        }
    }

    /**
     * Set meta data information.
     *
     * @param db database reference
     */
    private fun loadMetaData(db: SQLiteDatabase) {
        // meta data
        if (!DbUtils.hasTable(db, "MetaData")) {
            return
        }
        val c: Cursor = db.rawQuery("SELECT id, value FROM MetaData", null)
        try {
        while (c.moveToNext()) {
            val id = c.getString(0)
            val value = c.getString(1)
            if (id == null) continue
            when (id) {
                "versiondbaddress" -> addressVersion =
                    IntParser.parseInt(value)
                "versiondbpoi" -> poiVersion = IntParser.parseInt(value)
                "osmdate" -> osmDate = IntParser.parseLong(value)
                "regionid" -> {
                    // For example, "x.eu.de.by" gives continent "Europe", country "de" and region
                    // "by". The first part is ignored. Trailing empty parts are dropped, so
                    // "x.eu." has two parts.
                    val ss = value.split("\\.".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    if (ss.size > 1) {
                        setContinent(regionName(ss[1]))
                    }
                    if (ss.size > 2) {
                        setCountry(ss[2])
                    }
                    if (ss.size >= 4) {
                        setRegion(ss[3])
                    }
                }
                "area" -> setContinent(regionName(value).ifEmpty { value })
                "description" -> loadDescription(value)
            }
        }
        } finally {
            CloseQuietly.close(c)
        }
    }

    private fun loadDescription(value: String) {
        // parse JSON array with descriptions per language
        val ar = JsonParser.parseArray(value) ?: return

        var desc = ""
        for (i in 0 until ar.size) {
            val av = ar.get(i)!! as ValueMap

            // get parameters
            val text = av.get("description").toString()
            val lngCode = av.get("lngCode").toString()

            // check, if language is device one
            if (lngCode == LocaleHelper.languageCode()) {
                desc = text
                break
            }
            // otherwise use english or default description
            if (lngCode == "en" || lngCode == "def") {
                desc = text
            }
        }
        // If nothing matched, the existing description is left unchanged.
        if (StringUtils.isNotEmpty(desc)) {
            setDescription(desc)
        }
    }

    /**
     * Unknown codes give an empty name.
     */
    private fun regionName(num: String): String {
        return when (num) {
            "eu" -> "Europe"
            "af" -> "Africa"
            "am" -> "Americas"
            "an" -> "Antartica"
            "as" -> "Asia"
            "oc" -> "Oceania"
            else -> ""
        }
    }

    private fun checkAddressTables(db: SQLiteDatabase) {
        if (!DbUtils.hasTable(db, "Cities") || !DbUtils.hasTable(
                db, "Street_In_Cities") || !DbUtils.hasTable(db, "Streets")) {
            // If any one of the three tables is missing, the address version is cleared, so
            // hasAddressDb never reports partial data.
            addressVersion = 0
        }
    }

    private fun checkPoiTables(db: SQLiteDatabase) {
        if (!(DbUtils.hasTable(db, "FoldersRoot")
                        && DbUtils.hasTable(db, "FoldersSub") && DbUtils.hasTable(db, "TagKeys") && DbUtils.hasTable(db, "TagValues") && DbUtils.hasTable(db, "Points") && DbUtils.hasTable(db, "Points_Root_Sub") && DbUtils.hasTable(db, "Points_Key_Value"))) {
            poiVersion = 0
        } else if (poiVersion <= 0) {
            // POI tables exist but MetaData gave no positive version. Version 1 is assumed so that
            // hasPoiDb still reports true.
            poiVersion = 1
        }
    }

    open fun checkSources(list: MutableList<MapSourceInfo>): Boolean {
        return false
    }

    /*******************************************************
     *  MEMBERS OF THE VECTOR MAPS (MapFileV3, MapFileV4)
     */

    /** Kind of the map (same as [mapType]). */
    fun kind(): MapType = mapType

    /** The vector maps give their icon by [iconRes] (both override it). */
    override fun iconResId(): Int = iconRes()

    /** Area of the map (its [geometry]). */
    fun geometry(): Geometry? = geometry

    /** The map is one of the vendor's own maps (its [kind] is [MapType.DRADENIA]). */
    fun setFlag(flag: Boolean) {
        dradenia = flag
    }

    /** Same as [setFlag], once the map's header is read. */
    fun updateFlag(flag: Boolean) = setFlag(flag)

    /** The app's settings the map was prepared with. */
    var settings: AppSettings? = null
        private set

    fun applyPreferences(preferences: AppSettings) {
        settings = preferences
    }

    /** The map's tiles follow the tile grid of the online map [provider]. */
    fun applyProvider(provider: OnlineMapProvider) {
        mapProvider = provider
    }

    /** Area of the map as its header gives it. */
    fun applyBounds(bounds: Geometry) {
        geometry = bounds
    }

    fun applyName(name: String) {
        this.name = name
    }

    /** Name of the map before its header is read (from its item info or its file name). */
    fun defaultName(): String = name

    /** Zoom levels of the map's tile grid (the grid of its [mapProvider]). */
    fun mapDescriptors(): Descriptors = Descriptors(mapProvider)

    class Descriptors(private val provider: OnlineMapProvider) {
        /** Zooms of the grid. */
        fun ids(): IntRange = provider.minZoom()..provider.maxZoom()

        /** Calibration of the grid at zoom [id]. */
        fun get(id: Int): Calibration = provider.getCalibration(id)
    }

    /**
     * Text stored with the map's levels, in front of its meta data: whether the map is one of the
     * vendor's own maps ([ProtoInput.hasFlag] reads it back).
     */
    fun loadFileInfoText(): String = dradenia.toString()

    /** Meta data after the map's levels (same as [writeTo]/[readFrom]). */
    fun writeFooter(out: ProtoOutput) = writeTo(out)

    fun readFooter(input: ProtoInput) = readFrom(input)

    protected fun ProtoOutput.write(value: Int) = writeInt(value)

    protected fun ProtoInput.tileSize(): Int = readInt()

    protected fun ProtoInput.hasFlag(): Boolean = readString().toBoolean()

    /** Tile size of the map in px (same as [tileSize]). */
    open fun tileSize(): Int = tileSize

    /**
     * The map's levels and meta data, in the stream the map caches ([writeLevels]/[readLevels]
     * hand them over, length first).
     */
    protected open fun writeMapData(list: MutableList<ZoomLevel>, out: ProtoOutput) {}

    protected open fun readMapData(list: MutableList<ZoomLevel>, input: ProtoInput) {}

    override fun writeLevels(levels: MutableList<ZoomLevel>, output: ByteArrayWriter) {
        // the address and POI data beside the map (its database) go with the meta data written here
        load(false)
        val out = ProtoOutput()
        writeMapData(levels, out)
        val data = out.toByteArray()
        output.writeInt(data.size)
        output.writeBytes(data)
    }

    override fun readLevels(levels: MutableList<ZoomLevel>, input: RandomAccessReader) {
        val size = input.readInt()
        readMapData(levels, ProtoInput(input.readBytes(size)))
    }

    /** The map is shown in [layer]: the vector maps open their renderer here. */
    open fun readLayer(layer: MapLayer) {
        super.prepare(layer)
    }

    override fun prepare(layer: MapLayer) = readLayer(layer)

    /** Tile of [request] (same as [loadTile]). */
    open fun getTile(request: TileRequest): TileContent = TileContent.create(request.source())

    override fun loadTile(request: TileImageRequest): TileContent = getTile(request)

    /** Content of a tile not rendered yet, by the request's key. */
    protected fun TileContent.Companion.create(key: Long): TileContent = create(key.toInt())

    /** Text describing the map (by default its [displayText]). */
    open fun description(): CharSequence = displayText()

    /** Takes the maps of [list] in, to fill the gaps of this map (same as [checkSources]). */
    open fun addMapSources(list: MutableList<MapSourceInfo>): Boolean = checkSources(list)


    override fun isConfigurable(): Boolean {
        return false
    }

    /**
     * Type of the map
     */
    /** Source of a map as its info stores it ("loSource" param): the map's [MapType]. */
    typealias Source = MapType

    /** Other names of [MapType] in the callers. */
    typealias Kind = MapType

    typealias Mode = MapType

    typealias Format = MapType

    enum class MapType {
        DRADENIA, OPEN_ANDRO_MAPS, UNKNOWN
    }

    companion object {

        /**
         * Get File reference for DB file based on map path.
         *
         * @param mapFile map file
         * @return existing File object, or <b>NULL</b> if not exist.
         */
        fun findMapFolder(mapFile: File): File? = dbFileFor(mapFile)

        fun dbFileFor(mapFile: File): File? {
            // POI
            var path = mapFile.absolutePath.replace(".osm.map", ".poi.db", true)
            // The ".poi.db" file is preferred. The suffix check rejects paths where ".osm.map" was
            // not replaced, e.g. "/m/a_oam.osm.map" becomes "/m/a_oam.poi.db".
            if (path.endsWith(".poi.db", true) && File(path).exists()) {
                return File(path)
            }

            // fallback (osm.db)
            path = mapFile.absolutePath.replace(".osm.map", ".osm.db", true)
            return if (path.endsWith(".osm.db", true) && File(path).exists()) {
                File(path)
            } else {
                null
            }
        }
    }
}

/** The map manager as the vector maps reach it (`MapManager.instance`). */
val MapManager.instance: MapManager
    get() = this

/** The map of [file], opened (`null` if it is no valid map). */
fun MapManager.openMap(file: File): MapFileBase? = loadMap(file)

/** The vector map of header [info] is one of the vendor's own maps ([MapManager.isOwnMapFile]). */
fun MapManager.isValid(info: FileInfoV4): Boolean = isOwnMapFile(info.fileVersion, info.comment, info.mapDate)

/**
 * The vector map [file] is one of the vendor's own maps (its header is read again; [name] and
 * [type] are those of the header already read).
 */
fun MapManager.isValid(file: File, name: String?, type: Int): Boolean {
    val reader = FileReaderV4(file)
    return try {
        reader.read()?.let { isValid(it) } ?: false
    } catch (e: Exception) {
        false
    } finally {
        reader.close()
    }
}

/** The app's stored settings, as the maps take them. */
fun PrefsRegistry.Companion.preferences(): AppSettings = AppSettings

/** This level's calibration in the tile grid of [provider] (the same zoom). */
fun Calibration.withProvider(provider: OnlineMapProvider): Calibration = provider.getCalibration(zoomLevel())
