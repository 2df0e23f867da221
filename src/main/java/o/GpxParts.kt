package o

import android.text.TextUtils

// What the first commit's GpxParser needs and the build holds under no name: its
// document and sink, the handlers of its elements, the geocache's logs and trackables, and its
// names for the build's point model (ProfileRecord), track (TrackRecord) and location (Location2).

/** A GPX point: the build's point. */
typealias GeoPoint = ProfileRecord

/** A GPX point's data (name, links, icon): the build's point. */
typealias GeoData = ProfileRecord

/** A document read by a [FileParser]: its reader at the root and the reading's options. */
class XmlDocument(private val root: Node, private val options: Options = Options()) {

    /** [parseCacheIds]: a waypoint's extension id and status are read as its cache id and state. */
    class Options(private val parseCacheIds: Boolean = false) {
        fun parseCacheIds(): Boolean = parseCacheIds
    }

    fun rootNode(): Node = root

    fun options(): Options = options
}

/** Collects the points and tracks a [FileParser] reads; [flag]: waypoint comments are route actions. */
class TrackSink(private val flag: Boolean = false) : KmlImportHandler {
    val points = ArrayList<ProfileRecord>()
    val tracks = ArrayList<TrackRecord>()

    fun flag(): Boolean = flag

    fun add(point: GeoPoint?, document: XmlDocument) {
        if (point != null) points.add(point)
    }

    fun addTrack(track: TrackRecord) {
        tracks.add(track)
    }

    override fun addPoint(point: ProfileRecord, reader: KmlReader) {
        points.add(point)
    }

    override fun addTrack(track: TrackRecord, reader: KmlReader) = addTrack(track)

    // an import keeps the file's points and tracks only: no map item shows its overlays and
    // network links, and no feature tree is kept
    override fun handleGroundOverlay(overlay: StringTransform): MapObject? = null

    override fun handleNetworkLink(link: KmlNetworkLink): MapObject? = null

    override fun handleScreenOverlay(overlay: KmlScreenOverlay): MapObject? = null

    override fun addFeatureFile(file: PackageMatcher) {}
}

/** Receives what [FileParser.scanFile] finds. */
object ResultSink {
    interface Listener {
        /** An item of the file: "wpt", "trk" or "rte", with its [name]. */
        fun onItem(type: String, name: String)
    }
}

/** Prefixes of the GPX namespaces that the parsers read without their prefix. */
object XmlNamespaces {
    fun register(node: Node) {
        node.addNamespace("gpx")
        node.addNamespace("topografix")
    }
}

/** Reads a file's waypoints, tracks and routes for [FileParser.scanFile], telling each one's name. */
class GpxElementHandler(private val listener: ResultSink.Listener) : Node.Listener {
    private var type: String? = null

    override fun onElement(node: Node, tagName: String): Boolean {
        if (tagName == "wpt" || tagName == "trk" || tagName == "rte") {
            type = tagName
        } else if (tagName == "name" && type != null) {
            listener.onItem(type!!, node.text().trim())
            type = null
        }
        return true
    }

    override fun onAttribute(node: Node, tagName: String): Boolean {
        if (tagName == "wpt" || tagName == "trk" || tagName == "rte") type = null
        return true
    }

    override fun onEnd(interrupted: Boolean) {
    }
}

/** A track being read: its [track], its locations and points. */
class TrackBuilder(private val track: TrackRecord) {

    constructor(id: Long) : this(TrackRecord().also { it.id = id })

    fun track(): TrackRecord = track

    fun addLocation(location: Location2) {
        track.locations.add(location)
    }

    /** Adds [location] to the track's line (a KML file's coordinate). */
    fun addPoint(location: Location2) = addLocation(location)

    /** The track's line is complete: its length and times are worked out from its points. */
    fun finish() {
        ValidationHelper.clean(track)
    }

    /** The route point [point] joins the line at its location and, with [attach], the track's points at its index. */
    fun addPoint(point: GeoPoint, attach: Boolean) {
        track.locations.add(point.location)
        if (attach) {
            point.setParameter(100, (track.locations.size - 1).toString())
            point.catalog = track
            track.waypoints.add(point)
        }
    }
}

/** Reads a trk or rte element of [gpx] into [builder]; at its end the track goes to the sink. */
class GpxTrackHandler(private val builder: TrackBuilder, private val gpx: GpxParser) : Node.Listener {

    override fun onElement(node: Node, tagName: String): Boolean {
        val track = builder.track()
        when (tagName.lowercase()) {
            "name" -> track.name = node.text().trim()
            "desc" -> track.setDescription(node.readText("desc"))
            "cmt" -> track.setParameter(31, node.text().trim())
            "type" -> track.setParameter(33, node.text())
            "extensions" -> gpx.parseTrackExtensions(node, builder)
            "trkseg" -> if (track.locations.isNotEmpty()) track.breaks.add(track.locations.size - 1)
            "trkpt" -> gpx.parsePoint(node, GpxParser.PointType.TRKPT, builder, "trkpt")
            "rtept" -> gpx.parsePoint(node, GpxParser.PointType.RTEPT, builder, "rtept")
        }
        return true
    }

    override fun onAttribute(node: Node, tagName: String): Boolean {
        if (tagName.equals("trk", ignoreCase = true) || tagName.equals("rte", ignoreCase = true)) {
            gpx.setTag(0)
            gpx.trackSink!!.addTrack(builder.track())
            return false
        }
        return true
    }

    override fun onEnd(interrupted: Boolean) {
    }
}

/** Links, e-mails and other attachments of a point, by [Type]. */
class Attachments {
    enum class Type { URL, EMAIL, PHOTO }

    class Item(val type: Type, private val label: String?, private val value: String) {
        fun value(): String = value
        fun getValue(): String = value
        fun label(): String? = label
    }

    private val items = ArrayList<Item>()

    fun list(type: Type): List<Item> = items.filter { it.type == type }

    fun getByType(type: Type): List<Item> = list(type)

    fun add(type: Type, label: String?, value: String) {
        items.add(Item(type, label, value))
    }

    fun remove(type: Type, value: String) {
        items.removeAll { it.type == type && it.value() == value }
    }
}

/** Image of a geocache log (gsak:LogImage): [logId] is the log's id; [GpxLogImageHandler] fills it. */
class LogImage {
    private var logId = ""
    private var url = ""
    private var name: String? = null
    private var text = ""

    fun logId(): String = logId
    fun setLogId(logId: String) {
        this.logId = logId
    }
    fun url(): String = url
    fun setImage(url: String) {
        this.url = url
    }
    fun getName(): String? = name
    fun setName(name: String) {
        this.name = name
    }
    fun text(): String = text
    fun setText(text: String) {
        this.text = text
    }
    fun setDescription(text: String) = setText(text)
}

/** GpxParser's name of the geocache's log ([LogItem]). */
typealias CacheLog = LogItem

/** A trackable placed in a geocache ([EventData.trackables]). */
class TravelBug {
    private var id = 0L
    private var url = ""
    private var image = ""
    private var name = ""

    fun id(): Long = id
    fun setId(id: Long) {
        this.id = id
    }
    fun url(): String = url
    fun setUrl(url: String) {
        this.url = url
    }
    fun setImage(image: String) {
        this.image = image
    }
    fun getName(): String = name
    fun setName(name: String) {
        this.name = name
    }
}

/** A table of text rows (the first row its header) that renders as HTML. */
class TextTable {
    private var title = ""
    private var columns = 0
    private val rows = ArrayList<Array<String?>>()
    private var headerRows = 0

    fun setTitle(title: String) {
        this.title = title
    }

    fun setColumnCount(count: Int, widths: IntArray?) {
        columns = count
    }

    fun addRow(row: Array<String?>) {
        rows.add(row)
    }

    fun finishHeader() {
        headerRows = rows.size
    }

    fun render(): String {
        val sb = StringBuilder("<b>").append(TextUtils.htmlEncode(title)).append("</b><table>")
        rows.forEachIndexed { i, row ->
            val cell = if (i < headerRows) "th" else "td"
            sb.append("<tr>")
            for (c in 0 until columns) sb.append("<$cell>").append(TextUtils.htmlEncode(row.getOrNull(c) ?: "")).append("</$cell>")
            sb.append("</tr>")
        }
        return sb.append("</table>").toString()
    }
}

/** Geocache codes: two or three capital letters of a listing site, then letters and digits. */
object CacheCodes {
    private val code = Regex("^(GC|OC[A-Z]?|OX|OP|OK|OZ|OS|OU|TC|GE|TP|GA|VX|WM|SH)[0-9A-Z]{1,7}$")

    fun isCacheCode(text: String?): Boolean = text != null && code.matches(text.trim())
}

object AttributeValidator {
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}

/** Reads a link element (href, text, type) as a link of [point]. */
object GpxLinks {
    fun parse(node: Node, point: GeoData) {
        val href = node.textOf("href") ?: return
        var text: String? = null
        node.onChild("link") { child, tag -> if (tag.equals("text", ignoreCase = true)) text = child.text().trim() }
        point.addLink(href, text)
    }
}

/** The fill of a GPX line style (gpx_style:fill): its color and opacity. */
class FillStyleHandler(private val lineStyle: LineStyle, private val node: Node) : (Node, String) -> Unit {
    private var opacity = 1f

    override fun invoke(child: Node, tagName: String) {
        if (tagName.equals("color", ignoreCase = true)) {
            lineStyle.fillColor = gpxColor(child.text(), opacity)
        } else if (tagName.equals("opacity", ignoreCase = true)) {
            opacity = NumberParser.parseFloat(child.text(), 1f)
            lineStyle.fillColor = (lineStyle.fillColor and 0xFFFFFF) or ((opacity * 255).toInt() shl 24)
        }
    }
}

/** A GPX line style (gpx_style:line): color, opacity and width (mm) of a track's line. */
class LineStyleHandler(private val lineStyle: LineStyle) : Node.Listener {
    private var opacity = 1f

    override fun onElement(node: Node, tagName: String): Boolean {
        when (tagName.substringAfter(':').lowercase()) {
            "color" -> lineStyle.color = gpxColor(node.text(), opacity)
            "opacity" -> {
                opacity = NumberParser.parseFloat(node.text(), 1f)
                lineStyle.color = (lineStyle.color and 0xFFFFFF) or ((opacity * 255).toInt() shl 24)
            }
            "width" -> {
                lineStyle.width = NumberParser.parseFloat(node.text(), lineStyle.width)
            }
        }
        return true
    }

    override fun onAttribute(node: Node, tagName: String): Boolean = !tagName.substringAfter(':').equals("line", ignoreCase = true)

    override fun onEnd(interrupted: Boolean) {
    }
}

// color "RRGGBB" of a GPX style with the alpha of [opacity]
private fun gpxColor(text: String, opacity: Float): Int =
    (text.trim().removePrefix("#").toLongOrNull(16)?.toInt() ?: 0) and 0xFFFFFF or ((opacity * 255).toInt() shl 24)

/** Extensions of a route point: the route's shape points (gpxx:rpt) and its locus: values. */
class RoutePointExtensionHandler(
    private val point: GeoPoint,
    private val gpx: GpxParser,
    private val locations: ArrayList<Location2>
) : Node.Listener {

    override fun onElement(node: Node, tagName: String): Boolean {
        val name = tagName.substringAfter(':')
        when {
            name.equals("rpt", ignoreCase = true) -> locations.add(Location2().also {
                it.lat = NumberParser.getDouble(node.textOf("lat"))
                it.lon = NumberParser.getDouble(node.textOf("lon"))
            })
            tagName.equals("locus:rteDistance", ignoreCase = true) -> point.setRouteDistance(NumberParser.toFloat(node.text()))
            tagName.equals("locus:rteTime", ignoreCase = true) -> point.setRouteTime(NumberParser.toInt(node.text()))
            tagName.equals("locus:rteSpeed", ignoreCase = true) -> point.setRouteSpeed(NumberParser.toFloat(node.text()))
            tagName.equals("locus:rteStreet", ignoreCase = true) -> point.setParameter(109, node.text())
            tagName.equals("locus:rtePointAction", ignoreCase = true) -> {
                val text = node.text()
                val action = TurnType.fromString(text.removeSuffix("_silent"))
                if (action != TurnType.UNDEFINED) {
                    point.setRouteAction(action)
                    if (text.endsWith("_silent")) point.setAnnounce(false)
                }
            }
        }
        return true
    }

    override fun onAttribute(node: Node, tagName: String): Boolean = !tagName.equals("extensions", ignoreCase = true)

    override fun onEnd(interrupted: Boolean) {
    }
}

/** An image of a geocache's listing (gsak:CacheImage): its name and address. */
class GsakCacheImageHandler(private val payload: GpxParser.ParseState) : Node.Listener {
    private var url = ""
    private var name = ""

    override fun onElement(node: Node, tagName: String): Boolean {
        if (tagName.equals("gsak:iimage", ignoreCase = true)) url = node.text()
        else if (tagName.equals("gsak:iname", ignoreCase = true)) name = node.text()
        return true
    }

    override fun onAttribute(node: Node, tagName: String): Boolean {
        if (tagName.equals("gsak:CacheImage", ignoreCase = true)) {
            if (url.isNotEmpty()) payload.cache()!!.images().add(EventData.Image(name, url))
            return false
        }
        return true
    }

    override fun onEnd(interrupted: Boolean) {
    }
}

// The point's, track's and location's members as GpxParser calls them.

fun ProfileRecord.time(): Long = time
fun ProfileRecord.setTime(time: Long) {
    this.time = time
}
fun ProfileRecord.parameter(key: Int): String? = getParameter(key)
fun ProfileRecord.setDescription(text: String?) = setParameter(30, text)
fun ProfileRecord.icon(): String? = style()?.iconStyle?.url
fun ProfileRecord.routeAction(): TurnType = IconNames.getTurnType(this)
fun ProfileRecord.setRouteAction(action: TurnType) = IconNames.setTurnType(this, action)
fun ProfileRecord.setAnnounce(announce: Boolean) = setExtra("turn_silent", if (announce) null else true)
fun ProfileRecord.setRouteDistance(distance: Float) = setParameter(101, distance.toString())
fun ProfileRecord.setRouteTime(time: Int) = setParameter(102, time.toString())
fun ProfileRecord.setRouteSpeed(speed: Float) = setParameter(103, speed.toString())
fun ProfileRecord.attachments(): Attachments? = getExtra("attachments") as Attachments?
fun ProfileRecord.addLink(url: String, label: String? = null) = attachmentsOrNew().add(Attachments.Type.URL, label, url)
fun ProfileRecord.addEmail(email: String, label: String?) = attachmentsOrNew().add(Attachments.Type.EMAIL, label, email)
fun ProfileRecord.getExtraData(): Attachments? = attachments()

/** Links and attachments of a track: a track of this build holds none (its texts are parameters). */
val TrackRecord.extraData: Attachments?
    get() = null
fun ProfileRecord.setGeocache(cache: EventData?) {
    gcData = cache
}
private fun ProfileRecord.attachmentsOrNew(): Attachments =
    attachments() ?: Attachments().also { setExtra("attachments", it) }

fun TrackRecord.time(): Long = if (startTime < 0L) 0L else startTime
fun TrackRecord.setTime(time: Long) {
    startTime = time
}
fun TrackRecord.style(): GeoDataStyle? = style
fun TrackRecord.setStyle(style: GeoDataStyle?) {
    this.style = style
}

fun Location2.setLat(lat: Double) {
    this.lat = lat
}
fun Location2.setLon(lon: Double) {
    this.lon = lon
}
fun Location2.setTime(time: Long) {
    this.time = time
}
fun Location2.setBearing(bearing: Float) {
    this.bearing = bearing
}
fun Location2.setAltitude(altitude: Double) {
    this.altitude = altitude
}
fun Location2.setSpeed(speed: Float) {
    this.speed = speed
}
fun Location2.setHorizontalAccuracy(dop: Float) {
    dopH = dop
}
fun Location2.hasHorizontalAccuracy(): Boolean = hasDopH()
fun Location2.setVerticalAccuracy(dop: Float) {
    dopV = dop
}
fun Location2.setTemperature(temperature: Float) {
    this.temperature = temperature
}
fun Location2.setCadence(cadence: Short) {
    this.cadence = cadence.toInt()
}
fun Location2.setHeartRate(heartRate: Short) {
    this.heartRate = heartRate.toInt()
}

fun EventData.setTimeValue(time: Long) {
    hiddenTime = time
}
fun EventData.items(): List<CacheLog> = logs.filterIsInstance<CacheLog>()
val EventData.items: MutableList<Any> get() = logs
fun EventData.setFound(found: Boolean) {
    isFound = found
}
fun EventData.setFavoritePoints(points: Int) {
    favoritePoints = points
}
fun EventData.setId(id: Long) {
    cacheId = id
}
fun EventData.setName(name: String) {
    cacheName = name
}
fun EventData.setAvailable(available: Boolean) {
    isAvailable = available
}
fun EventData.setArchived(archived: Boolean) {
    isArchived = archived
}
fun EventData.code(): String = code
fun EventData.setCode(code: String) {
    this.code = code
}
// EventData keeps no premium flag: a premium-only cache reads like any other
@Suppress("UNUSED_PARAMETER")
fun EventData.setPremiumOnly(premium: Boolean) {
}
fun EventData.setNote(note: String) {
    notes = note
}
fun EventData.setOriginalLatitude(lat: Double) {
    latBeforeCorrect = lat
}
fun EventData.setOriginalLongitude(lon: Double) {
    lonBeforeCorrect = lon
}
// a corrected cache is one with coordinates before correction (EventData.hasFinalLocation)
@Suppress("UNUSED_PARAMETER")
fun EventData.setCorrected(corrected: Boolean) {
}

// The geocache's members as GpxCacheHandler calls them; its cache id is the cache's code.
fun EventData.setUrl(url: String) {
    this.url = url
}
fun EventData.getType(): Int = typeId
fun EventData.getName(): String = cacheName
fun EventData.getCacheId(): String = code
fun EventData.setCacheId(code: String) {
    this.code = code
}
/** A cache to keep has a code or a name. */
fun EventData.isValid(): Boolean = code.isNotEmpty() || cacheName.isNotEmpty()
// EventData keeps HTML descriptions (GpxWriter writes them as html): plain text is encoded
fun EventData.setDescriptions(short: String, shortHtml: Boolean, long: String, longHtml: Boolean) {
    descriptions = arrayOf(if (shortHtml) short else TextUtils.htmlEncode(short).replace("\n", "<br>"),
        if (longHtml) long else TextUtils.htmlEncode(long).replace("\n", "<br>"))
}
/** The type by its Groundspeak name ([EventData.CacheType]); an unknown name is an unknown cache. */
fun EventData.setType(name: String) {
    typeId = (0 until 12).firstOrNull { EventData.CacheType.fromId(it).equals(name.trim(), ignoreCase = true) } ?: 2
}
fun EventData.setContainer(name: String) {
    container = listOf("not chosen", "micro", "small", "regular", "large", "huge", "other", "virtual")
        .indexOf(name.trim().lowercase()).coerceAtLeast(0)
}
fun EventData.setCountry(country: String) {
    this.country = country
}
fun EventData.setState(state: String) {
    this.state = state
}
fun EventData.setDifficulty(value: Float) {
    difficulty = value
}
fun EventData.setTerrain(value: Float) {
    terrain = value
}
fun EventData.setEncodedHints(hints: String) {
    encodedHints = hints
}
fun EventData.setOwner(owner: String) {
    this.owner = owner
}
fun EventData.setPlacedBy(placedBy: String) {
    this.placedBy = placedBy
}
fun EventData.setPersonalNote(note: String) {
    personalNote = note
}

internal fun NumberParser.toDouble(value: Any?): Double = getDouble(value)
internal fun NumberParser.toInt(value: Any?, fallback: Int): Int = parseInt(value, fallback)
internal fun NumberParser.toBoolean(value: Any?): Boolean =
    value.toString().trim().let { it.equals("true", ignoreCase = true) || it == "1" }
