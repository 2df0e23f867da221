/*
 * Parses one feature entry of a capabilities document and then validates it. parse walks the
 * node's child elements and stores the name, title, default CRS and WGS84 bounding box. isValid
 * should run after parse; it reports only the first failing field to the document's error list.
 * The serialization hooks do nothing and report version 0.
 */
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
     * Checks run in order: name, then title, then bounding box. Each failure records one error and
     * returns at once.
     */
    override fun isValid(): Boolean {
        if (name.isBlank()) {
            document.addError("FeatureType", "invalid name: $name")
            return false
        }

        if (title.isBlank()) {
            document.addError("FeatureType", "invalid title: $title")
            return false
        }

        // A missing box is rejected, and so is a box whose own isValid returns false.
        if (bBox == null || bBox?.isValid() == false) {
            document.addError("FeatureType", "invalid bbox: $bBox")
            return false
        }

        // all is fine
        return true
    }

    override fun parse(node: Node) {
        node.forEachChild("FeatureType", { it, name ->
            when {
                // Child names that match no branch are ignored. A repeated child overwrites the
                // value stored before it.
                StringUtils.isEqual("Name", name) -> this.name = it.value()
                StringUtils.isEqual("Title", name) -> this.title = it.value()
                StringUtils.isEqual("DefaultCRS", name) -> this.defaultCrs = it.value()
                StringUtils.isEqual("WGS84BoundingBox", name) ->
                    this.bBox = AbstractParser.parse(it, WmsLayerElement(document))
            }
        })
    }

    override fun getVersion() = 0

    override fun readObject(version: Int, reader: ObjectReader) {
    }

    override fun writeObject(writer: ObjectWriter) {
    }

}
