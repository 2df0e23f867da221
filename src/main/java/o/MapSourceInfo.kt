package o

import java.util.Hashtable
import o.GeometryUtils as GeometryUtils2

/**
 * Basic information about map source.
 */
class MapSourceInfo() : SerializableBase() {
    /**
     * Get map format.
     */
    var mapFormat = 0
        private set

    /**
     * Item name.
     */
    var name = ""
        private set

    /**
     * Map title.
     */
    var title = ""
        private set

    /**
     * Map data URL (used for groups).
     */
    var dataUrl = ""
        private set

    /**
     * Extra information attached to file.
     */
    var extra: Any? = null
        private set

    /**
     * File path.
     */
    var filePath = ""
        private set

    /**
     * Timestamp of map file.
     */
    var timestamp: Long = 0
        private set

    /**
     * Map bounds.
     */
    lateinit var bounds: Geometry
        private set

    /**
     * Minimal zoom that can be displayed.
     */
    var minZoom = 0
        private set

    /**
     * Maximal zoom that can be displayed.
     */
    var maxZoom = 0
        private set

    /**
     * Items inside map sorted by their ranks.
     */
    val items = ArrayList<RatedItem>()

    /**
     * Map of different parameters for this map source, like area and source
     * information.
     */
    private val params = Hashtable<String, String>()

    /**
     * Default constructor.
     *
     * @param src original source that should be used.
     */
    constructor(src: MapFileBase) : this() {
        mapFormat = src.fileType
        name = src.name
        title = src.title
        if (src is MapSourceGroup) {
            dataUrl = src.groupUrl
        }

        // add extra info
        filePath = src.file.absolutePath
        timestamp = src.timestamp
        // extra holds either a String path or an Int resource; writeObject handles exactly these
        // two types.
        extra = if (FileUtils2.isValidFile(src.mappingFile)) {
            // we have mapping file - use its path as String
            src.mappingFile.absolutePath
        } else {
            // otherwise use the icon resource as Int
            src.iconResId()
        }
        minZoom = src.minZoom
        maxZoom = src.maxZoom
        if (src is VectorMapFile) {
            params["loSource"] = src.mapType.name
            params["loAddressVer"] = src.addressVersion.toString()
            params["loPoiVer"] = src.poiVersion.toString()
        }
        // Area values are stored only when non-empty, so getParam returns "" for any that are
        // absent.
        src.areaPrim.let { s ->
            StringUtils.isEmpty(s).takeIf { !it }?.let {
                params["areaPrim"] = s
            }
        }
        src.areaSec.let { s ->
            StringUtils.isEmpty(s).takeIf { !it }?.let {
                params["areaSec"] = s
            }
        }
        // Size on disk, as MapManager.existsNewMaps measures the map's files.
        params["size"] = src.sizeOnDisk().toString()
        // the online map whose grid the map's tiles follow
        params["providerId"] = src.mapProvider().getId().toString()
        params["mapId"] = src.mapProvider().getMapId().toString()
        src.areaReg.let { s ->
            StringUtils.isEmpty(s).takeIf { !it }?.let {
                params["areaReg"] = s
            }
        }
        // Throws if the source has no geometry; the copy keeps later changes to the source out of
        // this info.
        bounds = src.geometry!!.copy()

        // update items
        for (i in 0 until src.items.size) {
            val tmpItem = src.items[i]
            val tmpRItem = RatedItem()
            // rank comes from the item id, and index keeps the position in src.items so the source
            // item can still be found after sorting.
            tmpRItem.rank = tmpItem.id
            // The item's weight is the level's camera scale (MapSourceFilter rates items by camera scales).
            tmpRItem.distance = tmpItem.zoom()
            tmpRItem.index = i
            items.add(tmpRItem)
        }
        // sortBy is stable, so items with equal rank keep their source order.
        items.sortBy { it.rank }
    }

    fun getParam(key: String): String {
        // A missing key gives an empty string, never null.
        return params[key].orEmpty()
    }

    /** Other-name members: [filePath], [mapFormat], [getParam]. */
    val path: String get() = filePath
    val mapType: Int get() = mapFormat
    val size: Long get() = getParam("size").toLongOrNull() ?: -1L
    fun path(): String = filePath
    fun name(): String = name
    fun getAttribute(key: String): String = getParam(key)

    /** Online map whose grid the map's tiles follow (its id and map id), 0 when not known. */
    val providerId: Int get() = NumberParser.parseInt(getParam("providerId"))
    val mapId: Int get() = NumberParser.parseInt(getParam("mapId"))

    /** Levels of the map (same as [items]). */
    val zoomLevels: List<RatedItem> get() = items

    /**
     * @inheritdoc
     */
    override fun getVersion(): Int {
        return VERSION
    }

    override fun toString(): String {
        return "MapSourceInfo [mapFormat: $mapFormat" +
                ", title: $title" +
                ", filePath: $filePath]"
    }

    /**
     * Fields must be read in exactly the order writeObject writes them.
     */
    override fun readObject(version: Int,
                            input: ObjectReader) {
        mapFormat = input.readInt()
        name = input.readString()
        title = input.readString()
        dataUrl = input.readString()
        // check for two possible extra content elements
        input.readString().let {
            if (it.isValid()) {
                extra = NumberParser.parseInt(it)
            }
        }
        input.readString().let {
            if (it.isValid()) {
                extra = it
            }
        }

        // read file information
        filePath = input.readString()
        timestamp = input.readLong()

        // read items
        bounds = GeometryUtils2.read(input)!!
        minZoom = input.readInt()
        maxZoom = input.readInt()
        items.addAll(input.readList(RatedItem::class.java))

        // read parameters
        params.clear()
        // The count is read once before the loop, and each entry is read as key then value,
        // matching writeObject.
        for (i in 0 until input.readInt()) {
            params[input.readString()] = input.readString()
        }
    }

    override fun writeObject(output: ObjectWriter) {
        output.writeInt(mapFormat)
        output.writeString(name)
        output.writeString(title)
        output.writeString(dataUrl)

        // detect content type
        when (extra) {
            is Int -> {
                // valid index
                output.writeString((extra as Int).toString())

                // void name
                output.writeString("")
            }
            is String -> {
                // void index
                output.writeString("")

                // valid name
                output.writeString(extra as String)
            }
            else -> {
                // no extra content, keep both elements so the reader stays aligned
                output.writeString("")
                output.writeString("")
            }
        }
        output.writeString(filePath)
        output.writeLong(timestamp)

        // write items
        GeometryUtils2.write(bounds, output)
        output.writeInt(minZoom)
        output.writeInt(maxZoom)
        output.writeList(items)

        // write parameters
        output.writeInt(params.size)
        for (key in params.keys) {
            output.writeString(key)
            // The value cannot be absent, because every key comes from the same table.
            output.writeString(params[key])
        }
    }

    companion object {
        /**
         * Current object version.
         */
        private const val VERSION = 8
    }

    /** Area the map covers (same as [bounds]). */
    val environment: Geometry get() = bounds

    /** Path of the map's file (same as [filePath]). */
    val file: String get() = filePath

    /** Same as [getParam]. */
    fun getParameter(key: String): String = getParam(key)
}
