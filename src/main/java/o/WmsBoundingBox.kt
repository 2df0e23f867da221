package o

import kotlin.math.abs
import app.Logger4

// WMS bounding box; for version 1.3.0 with an inverted CRS the axis order is swapped
class WmsBoundingBox(document: PlayType) : AbstractParser<PlayType>(document as DownloadType) {
    /**
     * Replaced only by a parse whose CRS is valid, so a rejected bounding box keeps the CRS
     * created in init.
     */
    var crs: WmsCrs
        private set

    var minX = 0.0
        private set
    var minY = 0.0
        private set
    var maxX = 0.0
        private set
    var maxY = 0.0
        private set

    init {
        crs = WmsCrs(document)
    }

    /**
     * The extent checks come first so the round-trip check never runs on a zero-width or
     * zero-height box.
     */
    override fun isValid(): Boolean {
        return crs.isValid &&
                minX != maxX &&
                minY != maxY &&
                validateProjection()
    }

    override fun parse(node: Node) {
        val crs0 = WmsCrs(document())
        val proj = crs0.document().projectionName
        // The attribute name comes from the document's projectionName.
        crs0.code = node.readAttribute(proj) ?: ""
        // An invalid CRS returns early, leaving the CRS and coordinates unchanged.
        if (!crs0.isValid) {
            return
        }
        crs = crs0
        // In 1.3.0, when the CRS axis is inverted, the "x" attributes hold the second axis, so
        // they are swapped into X/Y here.
        if (document().version() == PlayType.Version.V_1_3_0 && crs0.isAxisInverted) {
            minX = IntParser.parse(node.readAttribute("miny"))
            minY = IntParser.parse(node.readAttribute("minx"))
            maxX = IntParser.parse(node.readAttribute("maxy"))
            maxY = IntParser.parse(node.readAttribute("maxx"))
        } else {
            minX = IntParser.parse(node.readAttribute("minx"))
            minY = IntParser.parse(node.readAttribute("miny"))
            maxX = IntParser.parse(node.readAttribute("maxx"))
            maxY = IntParser.parse(node.readAttribute("maxy"))
        }
        // validate region coordinates
        if (crs0.epsg() == 3857) {
            // check ranges for Web Mercator
            if (maxX - minX <= 360.0 &&
                maxY - minY <= 180.0
            ) {
                // coordinates in lat/lon
                val logger = LogCategory.default
                // The message is built and written only when WARN is enabled.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "incorrectly defined bounds in lat/lon for EPSG:3857",
                    )
                }
                // Throws if no projection string exists for this EPSG code.
                val targetProjection = Strings.crs.helper()
                    .projectionStrings().format(crs0.epsg())!!
                val transformer = AppContext3.transformer().create(
                    Strings.crs.defaultCrs(),
                    targetProjection,
                )
                val pt0 = Point(minX, minY)
                val pt1 = Point(maxX, maxY)
                // The points are changed in place; their fields are read back below.
                transformer.inverse(pt0)
                transformer.inverse(pt1)
                minX = pt0.x
                minY = pt0.y
                maxX = pt1.x
                maxY = pt1.y
            }
        }
    }

    override fun toString(): String {
        return "WmsBoundingBox(crs=" + this.crs +
                ", minX=" + this.minX +
                ", minY=" + this.minY +
                ", maxX=" + this.maxX +
                ", maxY=" + this.maxY + ")"
    }

    /**
     * Returns null when the EPSG code has no projection string. The result is upper-left (minX,
     * maxY) then lower-right (maxX, minY).
     */
    fun toBounds(): BoundsHolder? {
        val projection = Strings.crs.helper().projectionStrings()
            .format(crs.epsg()) ?: return null
        val transformer = ProjTransformer(
            Strings.crs.defaultCrs(), projection
        )
        val upperLeft = Point(minX, maxY)
        val lowerRight = Point(maxX, minY)
        transformer.forward(upperLeft)
        transformer.forward(lowerRight)
        return BoundsHolder(
            upperLeft.x, upperLeft.y,
            lowerRight.x, lowerRight.y
        )
    }

    /**
     * The corners go forward and then inverse; each must come back within 1% of the box extent on
     * its axis. With minX=0 and maxX=10, x may drift by at most 0.1. Throws if no projection
     * string exists for the EPSG code.
     */
    private fun validateProjection(): Boolean {
        val targetProjection = Strings.crs.helper()
            .projectionStrings().format(crs.epsg())!!
        val transformer = AppContext3.transformer().create(
            Strings.crs.defaultCrs(),
            targetProjection,
        )
        val pt0 = Point(minX, minY)
        val pt1 = Point(maxX, maxY)
        transformer.forward(pt0)
        transformer.forward(pt1)
        transformer.inverse(pt0)
        transformer.inverse(pt1)
        val dlt = abs(maxX - minX) * 0.01
        val dlt2 = abs(maxY - minY) * 0.01
        if (abs(pt0.x - minX) > dlt) return false
        if (abs(pt1.x - maxX) > dlt) return false
        if (abs(pt0.y - minY) > dlt2) return false
        if (abs(pt1.y - maxY) > dlt2) return false
        return true
    }

    override fun readObject(v: Int, r: ByteReader) {
        val crs0 = WmsCrs(document())
        // Same order as writeObject: CRS first, then minX, minY, maxX, maxY.
        crs0.readFrom(r)
        crs = crs0
        minX = r.readDouble()
        minY = r.readDouble()
        maxX = r.readDouble()
        maxY = r.readDouble()
    }

    override fun writeObject(v: ByteWriter) {
        v.writeStorable(crs)
        v.writeDouble(minX)
        v.writeDouble(minY)
        v.writeDouble(maxX)
        v.writeDouble(maxY)
    }

    override fun getVersion(): Int {
        return 1
    }
}
