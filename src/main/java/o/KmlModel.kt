package o

import app.KmlUtils
import org.xmlpull.v1.XmlPullParser

// What the first commit's KML reading (app/KmlUtils.java, o/KmlParser.kt) needs and the build
// holds under no name: its geometries, documents, folders, placemarks, network links
// and screen overlays, the parts of a KmlStyle, and the handler that takes what is read.

/** Reads the children of the element the reader stands on up to its end tag [endTag]. */
internal inline fun KmlReader.readChildren(endTag: String, onTag: (String, Node) -> Unit) {
    val node = getNode()
    while (true) {
        when (node.next()) {
            XmlPullParser.START_TAG -> onTag(node.name, node)
            XmlPullParser.END_TAG -> if (node.name.equals(endTag, ignoreCase = true)) return
            XmlPullParser.END_DOCUMENT -> return
        }
    }
}

/** A Point: its location. */
class KmlPoint(reader: KmlReader) : KmlGeometry(reader) {
    @JvmField var location: Location2? = null

    override fun getGeometryType(): Long = 1L

    override fun getPointsCount(): Int = if (location == null) 0 else 1

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader): KmlPoint = KmlPoint(reader).also { point ->
            reader.readChildren("Point") { tag, node ->
                if (tag.equals("coordinates", ignoreCase = true)) {
                    point.location = KmlUtils.parseCoordinates(node.nextText()).firstOrNull()
                }
            }
        }
    }
}

/** A LineString: its coordinates. */
class KmlLineString(reader: KmlReader) : KmlGeometry(reader) {
    @JvmField var coordinates: MutableList<Location2> = ArrayList()

    override fun getGeometryType(): Long = 2L

    override fun getPointsCount(): Int = coordinates.size

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader): KmlLineString = KmlLineString(reader).also { line ->
            reader.readChildren("LineString") { tag, node ->
                if (tag.equals("coordinates", ignoreCase = true)) {
                    line.coordinates = KmlUtils.parseCoordinates(node.nextText())
                }
            }
        }
    }
}

/** A Polygon: its outer boundary (inner boundaries are read past). */
class KmlPolygon(reader: KmlReader) : KmlGeometry(reader) {
    @JvmField var outerBoundary: KmlLinearRing? = null

    override fun getGeometryType(): Long = 3L

    override fun getPointsCount(): Int = outerBoundary?.pointsCount ?: 0

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader): KmlPolygon = KmlPolygon(reader).also { polygon ->
            var outer = false
            reader.readChildren("Polygon") { tag, _ ->
                if (tag.equals("outerBoundaryIs", ignoreCase = true)) {
                    outer = true
                } else if (tag.equals("innerBoundaryIs", ignoreCase = true)) {
                    outer = false
                } else if (tag.equals("LinearRing", ignoreCase = true)) {
                    val ring = KmlLinearRing.parse(reader)
                    if (outer) polygon.outerBoundary = ring
                }
            }
        }
    }
}

/** A MultiGeometry: the geometries it holds. */
class KmlMultiGeometry(reader: KmlReader) : KmlGeometry(reader) {
    @JvmField val geometries = ArrayList<KmlGeometry>()

    override fun getGeometryType(): Long = 4L

    override fun getPointsCount(): Int = geometries.sumOf { it.pointsCount }

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader): KmlMultiGeometry = KmlMultiGeometry(reader).also { multi ->
            reader.readChildren("MultiGeometry") { tag, _ ->
                if (KmlUtils.isGeometryTag(tag)) {
                    KmlUtils.createGeometry(tag, reader)?.let { multi.geometries.add(it) }
                }
            }
        }
    }
}

/** A gx:Track: its gx:coord locations, each with the time of its "when" at the same place. */
class KmlTrack(reader: KmlReader) : KmlGeometry(reader) {
    @JvmField val coordinates = ArrayList<Location2>()

    override fun getGeometryType(): Long = 5L

    override fun getPointsCount(): Int = coordinates.size

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader): KmlTrack = KmlTrack(reader).also { track ->
            val times = ArrayList<Long>()
            reader.readChildren("gx:Track") { tag, node ->
                if (tag.equals("when", ignoreCase = true)) {
                    times.add(TimeParser.parseTime(node.nextText().trim()))
                } else if (tag.equals("gx:coord", ignoreCase = true)) {
                    track.coordinates.add(KmlUtils.parsePoint(node.nextText()))
                }
            }
            track.coordinates.forEachIndexed { i, location -> if (i < times.size) location.time = times[i] }
        }
    }
}

/** A Document: the features it holds. */
class KmlDocument(reader: KmlReader, parent: KmlFeature?) : KmlFeature(reader, parent) {
    private val features = ArrayList<KmlFeature>()

    fun getFeatures(): List<KmlFeature> = features

    init {
        readElement(reader, "Document") { tag, xpp -> readFeature(tag, xpp, this, features) }
    }

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader, parent: KmlFeature?): KmlDocument = KmlDocument(reader, parent)
    }
}

/** A Folder: the features it holds. */
class KmlFolder(reader: KmlReader, parent: KmlFeature?) : KmlFeature(reader, parent) {
    private val features = ArrayList<KmlFeature>()

    fun getFeatures(): List<KmlFeature> = features

    init {
        readElement(reader, "Folder") { tag, xpp -> readFeature(tag, xpp, this, features) }
    }

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader, parent: KmlFeature?): KmlFolder = KmlFolder(reader, parent)
    }
}

/** Adds the feature [tag] of a container to [features]; a feature that isn't read is skipped. */
private fun readFeature(tag: String, reader: KmlReader, parent: KmlFeature, features: MutableList<KmlFeature>) {
    if (KmlUtils.isFeatureTag(tag)) {
        val feature = KmlUtils.createFeature(tag, reader, parent)
        if (feature != null) features.add(feature) else reader.getNode().skip(tag)
    }
}

/** A Placemark: its geometry. */
class KmlPlacemark(reader: KmlReader, parent: KmlFeature?) : KmlFeature(reader, parent) {
    private var geometry: KmlGeometry? = null

    fun getGeometry(): KmlGeometry? = geometry

    init {
        readElement(reader, "Placemark") { tag, xpp ->
            if (KmlUtils.isGeometryTag(tag)) {
                KmlUtils.createGeometry(tag, xpp)?.let { geometry = it }
            }
        }
    }

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader, parent: KmlFeature?): KmlPlacemark = KmlPlacemark(reader, parent)
    }
}

/** A NetworkLink: the link of the KML file it loads (its Link or Url, as [cache]). */
class KmlNetworkLink(reader: KmlReader, parent: KmlFeature?) : KmlFeature(reader, parent) {
    /** The link has an address to load. */
    fun isValid(): Boolean = !cache?.url.isNullOrBlank()

    init {
        readElement(reader, "NetworkLink") { tag, xpp ->
            if (tag.equals("Link", ignoreCase = true) || tag.equals("Url", ignoreCase = true)) {
                val link = Cache().also { cache = it }
                xpp.readChildren(tag) { child, node -> link.read(child, node) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader, parent: KmlFeature?): KmlNetworkLink = KmlNetworkLink(reader, parent)
    }
}

/**
 * A ScreenOverlay: an image (its Icon, read by [KmlFeature]) or colour fixed on the screen, with
 * the point of the image ([overlayXY]) put at a point of the screen ([screenXY]).
 */
class KmlScreenOverlay(reader: KmlReader, parent: KmlFeature?) : KmlFeature(reader, parent) {
    @JvmField var overlayXY: IconSource? = IconSource()
    @JvmField var screenXY: IconSource? = IconSource()

    /** The overlay has an image or a colour to show. */
    fun isValid(): Boolean = !cache?.url.isNullOrBlank() || value != 0

    init {
        readElement(reader, "ScreenOverlay") { tag, xpp ->
            if (tag.equals("overlayXY", ignoreCase = true)) {
                overlayXY = KmlUtils.parseHotSpot(xpp.getNode())
            } else if (tag.equals("screenXY", ignoreCase = true)) {
                screenXY = KmlUtils.parseHotSpot(xpp.getNode())
            }
        }
    }

    companion object {
        @JvmStatic
        fun parse(reader: KmlReader, parent: KmlFeature?): KmlScreenOverlay = KmlScreenOverlay(reader, parent)
    }
}

/** A Style or StyleMap of a KML file, found by its id. */
abstract class KmlStyleSelector(reader: KmlReader) : KmlElement(reader)

/** The IconStyle of a Style: its icon's link, colour (-1 none), heading, scale and hot spot. */
class KmlIconStyle {
    @JvmField var iconUrl: String? = null
    @JvmField var heading = 0f
    @JvmField var scale = 1f
    @JvmField var hotSpot: IconSource = GeoDataStyle.defaultHotSpot()
    private var color = -1

    fun getColor(): Int = color

    companion object {
        @JvmStatic
        fun create(reader: KmlReader): KmlIconStyle = KmlIconStyle().also { style ->
            reader.readChildren("IconStyle") { tag, node ->
                when {
                    tag.equals("color", ignoreCase = true) -> style.color = KmlUtils.parseKmlColor(node.nextText())
                    tag.equals("heading", ignoreCase = true) -> style.heading = NumberParser.parseFloat(node.nextText())
                    tag.equals("scale", ignoreCase = true) -> style.scale = NumberParser.parseFloat(node.nextText(), 1f)
                    tag.equals("href", ignoreCase = true) -> style.iconUrl = node.nextText().trim()
                    tag.equals("hotSpot", ignoreCase = true) -> style.hotSpot = KmlUtils.parseHotSpot(node)
                }
            }
        }
    }
}

/** The LabelStyle of a Style: its colour (-1 none) and scale. */
class KmlLabelStyle {
    @JvmField var color = -1
    @JvmField var scale = 1f

    companion object {
        @JvmStatic
        fun create(reader: KmlReader): KmlLabelStyle = KmlLabelStyle().also { style ->
            reader.readChildren("LabelStyle") { tag, node ->
                if (tag.equals("color", ignoreCase = true)) style.color = KmlUtils.parseKmlColor(node.nextText())
                else if (tag.equals("scale", ignoreCase = true)) style.scale = NumberParser.parseFloat(node.nextText(), 1f)
            }
        }
    }
}

/** The LineStyle of a Style: its colour and width. */
class KmlLineStyle {
    @JvmField var color = 0xFFFFFFFF.toInt()
    @JvmField var width = 1f

    companion object {
        @JvmStatic
        fun create(reader: KmlReader): KmlLineStyle = KmlLineStyle().also { style ->
            reader.readChildren("LineStyle") { tag, node ->
                if (tag.equals("color", ignoreCase = true)) style.color = KmlUtils.parseKmlColor(node.nextText())
                else if (tag.equals("width", ignoreCase = true)) style.width = NumberParser.parseFloat(node.nextText(), 1f)
            }
        }
    }
}

/** The PolyStyle of a Style: its fill colour and whether it fills and outlines. */
class KmlPolyStyle {
    @JvmField var color = 0xFFFFFFFF.toInt()
    @JvmField var fill = true
    @JvmField var outline = true

    companion object {
        @JvmStatic
        fun create(reader: KmlReader): KmlPolyStyle = KmlPolyStyle().also { style ->
            reader.readChildren("PolyStyle") { tag, node ->
                when {
                    tag.equals("color", ignoreCase = true) -> style.color = KmlUtils.parseKmlColor(node.nextText())
                    tag.equals("fill", ignoreCase = true) -> style.fill = NumberParser.parseBoolean(node.nextText(), true)
                    tag.equals("outline", ignoreCase = true) -> style.outline = NumberParser.parseBoolean(node.nextText(), true)
                }
            }
        }
    }
}

/** Takes what app/KmlUtils.walkFeatures reads of a file. */
interface KmlImportHandler {
    fun addPoint(point: ProfileRecord, reader: KmlReader)

    fun addTrack(track: TrackRecord, reader: KmlReader)

    /** The map item that shows a ground overlay, null for none. */
    fun handleGroundOverlay(overlay: StringTransform): MapObject?

    /** The map item that loads a network link, null for none. */
    fun handleNetworkLink(link: KmlNetworkLink): MapObject?

    /** The map item that shows a screen overlay, null for none. */
    fun handleScreenOverlay(overlay: KmlScreenOverlay): MapObject?

    /** The tree of a file's features, kept with its file. */
    fun addFeatureFile(file: PackageMatcher)
}

/** Cleans a feature's name for a point or track: blanks (line breaks, tabs, runs) become one space. */
object TextCleaner {
    fun clean(text: String): CharSequence = text.replace(Regex("\\s+"), " ").trim()
}
