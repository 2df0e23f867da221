package o

/**
 * Class for holding information about single feature.
 */
class FeatureType(document: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(document) {

    companion object

    // layer information
    private var name: String = ""
    private var defaultCrs: String = ""
    private var title: String = ""

    // bounding box information
    private var bBox: WmsLayerElement? = null

    /**
     * Checks run in order, and only the first failure is logged. A valid feature needs a non-blank
     * name and title and a bounding box that is itself valid. The default CRS is never checked and
     * may stay empty.
     */
    override fun isValid(): Boolean {
        if (name.isBlank()) {
            parent.logError("FeatureType", "invalid name: $name")
            return false
        }

        if (title.isBlank()) {
            parent.logError("FeatureType", "invalid title: $title")
            return false
        }

        if (bBox == null || bBox?.isValid() == false) {
            parent.logError("FeatureType", "invalid bbox: $bBox")
            return false
        }

        // all is fine
        return true
    }

    override fun parseNode(node: Node) {
        // If a child element repeats, its later value overwrites the earlier one. Only
        // WGS84BoundingBox is read as the bounding box.
        node.readElements("FeatureType", { it, name ->
            when {
                StringUtils.isEqual("Name", name) -> this.name = it.text()
                StringUtils.isEqual("Title", name) -> this.title = it.text()
                StringUtils.isEqual("DefaultCRS", name) -> this.defaultCrs = it.text()
                StringUtils.isEqual("WGS84BoundingBox", name) ->
                    this.bBox = AbstractParser.read(it, WmsLayerElement(parent))
            }
        })
    }

    override fun getVersion() = 0

    override fun readObject(version: Int, reader: ObjectReader) {
    }

    override fun writeObject(writer: ObjectWriter) {
    }

}
