/*
 * Parses a WMS bounding-box element into a CRS and four corner coordinates, saves them with
 * writeObject and readObject, and converts them with toBounds. parse takes the CRS code from the
 * attribute named by the document, fills the corners, and for EPSG:3857 passes extents that look
 * like degrees through the inverse projection. isValid then requires a valid CRS, non-empty
 * extents, and corners that survive a forward and inverse projection within 1% of each extent.
 */
package o

import kotlin.math.abs
import app.Logger4

// WMS bounding box; for version 1.3.0 with an inverted CRS the axis order is swapped
class WmsBoundingBox(document: WmsService) : AbstractParser<WmsService>(document) {
    /**
     * Starts as the empty WmsCrs from init and is replaced only when parse finds a valid code or
     * readObject restores one.
     */
    var crs: WmsCrs
        private set

    /**
     * Corners default to 0.0, so an unparsed box fails isValid because minX equals maxX.
     */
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

    override fun isValid(): Boolean {
        // The checks short-circuit, so validateProjection runs only for a valid CRS with non-zero
        // width and height.
        return crs.isValid() &&
                minX != maxX &&
                minY != maxY &&
                validateProjection()
    }

    override fun parse(node: Node) {
        // The code is parsed into a separate object, so an unrecognised code returns early and
        // leaves crs and all four corners unchanged.
        val parsedCrs = WmsCrs(document)
        val proj = parsedCrs.document.queryCrsName
        // The attribute name comes from the document's version (SRS before 1.3.0, CRS since).
        parsedCrs.parseCode(node.attribute(proj) ?: "")
        if (!parsedCrs.isValid()) {
            return
        }
        crs = parsedCrs
        // Example: under 1.3.0 with an inverted CRS, miny=10 and minx=50 become minX=10 and
        // minY=50.
        if (document.getVersion() == WmsService.WmsVersion.V_1_3_0 && parsedCrs.isAxisInverted) {
            minX = IntParser.parseDouble(node.attribute("miny"))
            minY = IntParser.parseDouble(node.attribute("minx"))
            maxX = IntParser.parseDouble(node.attribute("maxy"))
            maxY = IntParser.parseDouble(node.attribute("maxx"))
        } else {
            minX = IntParser.parseDouble(node.attribute("minx"))
            minY = IntParser.parseDouble(node.attribute("miny"))
            maxX = IntParser.parseDouble(node.attribute("maxx"))
            maxY = IntParser.parseDouble(node.attribute("maxy"))
        }
        // validate region coordinates
        if (parsedCrs.epsg == 3857) {
            // check ranges for Web Mercator
            if (maxX - minX <= 360.0 &&
                maxY - minY <= 180.0
            ) {
                // coordinates in lat/lon
                val logger = LogCategory.default
                // The warning is written only when the default category's minimum priority admits
                // WARN.
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "incorrectly defined bounds in lat/lon for EPSG:3857",
                    )
                }
                val targetProjection = CrsHelper.getManager().findById(parsedCrs.epsg)!!.definition
                val transformer = ProjTransformer(
                    CrsHelper.WGS84,
                    targetProjection,
                )
                // Both corners are converted in place with the inverse transform and then copied
                // back into the fields.
                val pt0 = Geometry4.Point(minX, minY)
                val pt1 = Geometry4.Point(maxX, maxY)
                transformer.transformPointInverse(pt0)
                transformer.transformPointInverse(pt1)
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

    fun toBounds(): BoundsHolder? {
        // Returns null when the manager has no projection for the CRS id.
        val projection = CrsHelper.getManager().findById(crs.epsg)?.definition ?: return null
        val transformer = ProjTransformer(
            CrsHelper.WGS84, projection
        )
        // The box is turned into upper-left (minX, maxY) and lower-right (maxX, minY) corners
        // before transformation.
        val upperLeft = Geometry4.Point(minX, maxY)
        val lowerRight = Geometry4.Point(maxX, minY)
        transformer.transformPoint(upperLeft)
        transformer.transformPoint(lowerRight)
        return BoundsHolder(
            upperLeft.x, upperLeft.y,
            lowerRight.x, lowerRight.y
        )
    }

    /**
     * Each corner goes forward and back through the projection and must return within 1% of its
     * axis extent; an X extent of 0..200 allows an X drift of 2.0.
     */
    private fun validateProjection(): Boolean {
        val targetProjection = CrsHelper.getManager().findById(crs.epsg)!!.definition
        val transformer = ProjTransformer(
            CrsHelper.WGS84,
            targetProjection,
        )
        val pt0 = Geometry4.Point(minX, minY)
        val pt1 = Geometry4.Point(maxX, maxY)
        transformer.transformPoint(pt0)
        transformer.transformPoint(pt1)
        transformer.transformPointInverse(pt0)
        transformer.transformPointInverse(pt1)
        val toleranceX = abs(maxX - minX) * 0.01
        val toleranceY = abs(maxY - minY) * 0.01
        if (abs(pt0.x - minX) > toleranceX) return false
        if (abs(pt1.x - maxX) > toleranceX) return false
        if (abs(pt0.y - minY) > toleranceY) return false
        if (abs(pt1.y - maxY) > toleranceY) return false
        return true
    }

    /**
     * Reads in the order writeObject writes: the CRS, then minX, minY, maxX, maxY; the version
     * argument is not used.
     */
    override fun readObject(v: Int, r: ByteReader) {
        val crs0 = WmsCrs(document)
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
