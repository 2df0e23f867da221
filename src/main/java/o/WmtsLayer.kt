/*
 * Parses one WMTS Layer element into a title, an identifier, bounding boxes keyed by SRID, styles,
 * formats, tile matrix set ids, tile matrix limits and resource URL templates. parse walks the
 * node with a handler: start tags fill fields or open a pending box or limits object, and end tags
 * commit or drop those pending objects. After parsing, isValid needs at least one tile matrix set
 * id, and the accessors choose a tile URL template, an image format, the first style and the WGS
 * 84 bounds. The byte read and write hooks do nothing, and the version is 0.
 */
package o

import java.util.Hashtable

class WmtsLayer(c: WmtsProvider) : AbstractParser<WmtsProvider>(c) {
    var title = ""
        private set
    var identifier = ""
        private set
    /**
     * Keyed by the SRID that ZoneLabels.codeOf returns for the box's crs attribute. A later box
     * with the same SRID replaces an earlier one.
     */
    private val boundingBoxes = Hashtable<Int, BoundsHolder>()
    private val wgs84BoundingBoxes = Hashtable<Int, BoundsHolder>()
    private val styles = ArrayList<Style>()
    private val formats: ArrayList<String> = ArrayList()
    val tileMatrixSetIds = ArrayList<String>()
    private val tileMatrixLimits = ArrayList<TileMatrixLimits>()
    /**
     * Kept in document order. tileUrlTemplate relies on this order for its fallback.
     */
    private var resourceUrls = ArrayList<ResourceUrl>()

    /**
     * Records an error on the owning document when no non-blank TileMatrixSet id was collected.
     */
    override fun isValid(): Boolean {
        if (tileMatrixSetIds.isEmpty()) {
            document.addError("WmtsLayer", "TileMatrixSetLink")
            return false
        }
        return true
    }

    // Bounds stored under EPSG:4326 (WGS 84)
    fun wgs84Bounds(): BoundsHolder? {
        return wgs84BoundingBoxes[4326]
    }

    fun firstStyleIdentifier(): String {
        return if (styles.size > 0) styles[0].identifier else ""
    }

    /**
     * Prefers the first URL whose resourceType is exactly "tile", otherwise the first URL of any
     * type. For example, [FeatureInfo, tile] gives the tile template. With no URLs the result is
     * null.
     */
    fun tileUrlTemplate(): String? {
        var url = resourceUrls.find { it.resourceType == "tile" }
        if (url == null) {
            url = resourceUrls.firstOrNull()
        }
        return url?.template
    }

    /**
     * The first PNG-family entry returns at once. The png8 test must come first because
     * "image/png8" also starts with "image/png". JPEG or BMP entries only overwrite the fallback,
     * so the last one seen is kept unless a PNG entry follows. For example, [image/jpeg,
     * image/bmp] gives "image/bmp", [image/jpeg, image/png8] gives "image/png8", and an empty list
     * gives "image/png".
     */
    fun imageFormat(): String {
        var fm = "image/png"
        for (mime in formats) {
            if (mime.startsWith("image/png8")) return "image/png8"
            if (mime.startsWith("image/png")) return "image/png"
            else if (mime.startsWith("image/jpeg") or mime.startsWith("image/bmp")) fm = mime
        }
        return fm
    }

    override fun getVersion(): Int {
        return 0
    }

    override fun readObject(i: Int, w: ByteReader) {}

    override fun writeObject(v: ByteWriter) {}

    override fun parse(node: Node) {
        node.parse(object : Node.NodeHandler {
            // State shared between start and end tags. bounds and srid exist only between a box's
            // start and end tags, and limits only while a TileMatrixLimits element is open.
            private var limits: TileMatrixLimits? = null
            private var bounds: BoundsHolder? = null
            private var srid = 0
            override fun onStartTag(node: Node, s: String): Boolean {
                val crs: String?
                val coord: List<String>
                if (s.equals("BoundingBox", true)) {
                    crs = node.attribute("crs")
                    srid = ZoneLabels.codeOf(crs)
                    bounds = BoundsHolder()
                } else if (s.equals("Format", true)) formats.add(node.text)
                else if (s.equals("Identifier", true)) identifier = node.text
                else if (s.equals("LowerCorner", true)) {
                    // Splits on single spaces and drops trailing empty pieces. Only exactly two
                    // values are stored. A corner outside any box throws because bounds is null.
                    coord = node.text.split(" ").dropLastWhile { it.isEmpty() }
                    if (coord.size == 2) {
                        bounds!!.left = IntParser.parseDouble(coord[0])
                        bounds!!.top = IntParser.parseDouble(coord[1])
                    }
                } else if (s.equals("MaxTileCol", true)) limits!!.maxTileCol = IntParser.parseInt(node.text)
                else if (s.equals("MaxTileRow", true)) limits!!.maxTileRow = IntParser.parseInt(node.text)
                else if (s.equals("MinTileCol", true)) limits!!.minTileCol = IntParser.parseInt(node.text)
                else if (s.equals("MinTileRow", true)) limits!!.minTileRow = IntParser.parseInt(node.text)
                else if (s.equals("ResourceURL", true)) {
                    resourceUrls.add(
                        ResourceUrl(
                            node.attribute("format") ?: "",
                            node.attribute("resourceType") ?: "",
                            node.attribute("template") ?: "",
                        )
                    )
                } else if (s.equals("Style", true)) {
                    val st = parseStyle(node)
                    if (st.isValid()) styles.add(st)
                } else if (s.equals("TileMatrix", true)) limits!!.identifier = node.text
                else if (s.equals("TileMatrixSet", true)) {
                    val text = node.text
                    // Blank set ids are skipped, so a link with blank text does not satisfy
                    // isValid.
                    if (StringUtils.isNotBlank(text)) tileMatrixSetIds.add(text)
                } else if (s.equals("TileMatrixLimits", true)) limits = TileMatrixLimits()
                else if (!s.equals("TileMatrixSetLink", true)) {
                    if (s.equals("Title", true)) title = node.text
                    else if (s.equals("UpperCorner", true)) {
                        coord = node.text.split(" ").dropLastWhile { it.isEmpty() }
                        if (coord.size == 2) {
                            bounds!!.right = IntParser.parseDouble(coord[0])
                            bounds!!.bottom = IntParser.parseDouble(coord[1])
                        }
                    } else if (s.equals("WGS84BoundingBox", true)) {
                        // The SRID is fixed to 4326 here, whatever crs the element declares.
                        srid = 4326
                        bounds = BoundsHolder()
                    }
                }
                return true
            }

            override fun onEndTag(node: Node, s: String): Boolean {
                if (s.equals("BoundingBox", true)) {
                    // The box is kept only when the crs mapped to a non-zero SRID and the box is
                    // not empty. The state is reset either way.
                    if (srid != 0) bounds!!.let { b ->
                        if (!b.isEmpty) boundingBoxes[srid] = b
                    }
                    srid = 0
                    bounds = null
                    return true
                }
                if (s.equals("TileMatrixLimits", true)) {
                    val limits = this.limits!!
                    // An invalid object is logged and left in place, and the next TileMatrixLimits
                    // start tag replaces it.
                    if (limits.isValid()) {
                        tileMatrixLimits.add(limits)
                        this.limits = null
                    } else app.Logger4.w("WmtsLayer", "tagEnd(), tag: $s, invalid content")
                    return true
                }
                if (s.equals("WGS84BoundingBox", true)) {
                    if (srid != 0) bounds!!.let { b ->
                        if (!b.isEmpty) wgs84BoundingBoxes[srid] = b
                    }
                    srid = 0
                    bounds = null
                    return true
                }
                // Returns false only on the closing Layer tag.
                return !s.equals("Layer", true)
            }

            override fun onFinish(z: Boolean) {}
        })
    }

    private fun parseStyle(node: Node): Style {
        val isDefault = node.attribute("isDefault")
        // Only the Title and Identifier children are read. A style with a blank identifier is
        // dropped by the caller.
        val style = Style(IntParser.parseBoolean(isDefault))
        node.forEachChild("Style") { n: Node, s: String ->
            if (s.equals("Title", true)) style.title = n.text
            else if (s.equals("Identifier", true)) style.identifier = n.text
        }
        return style
    }

    fun findTileMatrixLimits(id: TileMatrixSetHandler.TileMatrix): TileMatrixLimits? {
        // Matches identifiers case-insensitively and returns the first match, or null.
        return tileMatrixLimits.find { it.identifier.equals(id.identifier, true) }
    }

    private inner class ResourceUrl(private val format: String, val resourceType: String, val template: String)
    private inner class Style(private val isDefault: Boolean) {
        var identifier = ""
        var title = ""
        fun isValid(): Boolean = StringUtils.isNotBlank(identifier)
    }

    inner class TileMatrixLimits {
        var identifier = ""
        var minTileRow = -1
        var maxTileRow = -1
        var minTileCol = -1
        var maxTileCol = -1
        /**
         * The defaults of -1 fail this check. For example, rows 0..3 pass, while a minimum of 2
         * with a maximum of 1 fails. The identifier must also be non-blank.
         */
        fun isValid(): Boolean {
            if (StringUtils.isNotBlank(identifier)
                && (minTileRow >= 0) and (maxTileRow >= minTileRow)
                && (minTileCol >= 0) and (maxTileCol >= minTileCol)
            )
                return true
            else
                return false
        }
    }

    companion object {
        const val MAX_LEVEL = 8
    }
}
