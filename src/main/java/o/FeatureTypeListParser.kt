/*
 * Turns a FeatureTypeList node into a list of FeatureType entries by parsing each child named
 * FeatureType. Validation fails and records an error on the document when no entry was collected.
 * Serialization writes and reads nothing.
 */
package o

class FeatureTypeListParser(q: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(q) {
    private val features = ArrayList<FeatureType>()

    override fun parse(node: Node) {
        node.forEachChild("FeatureTypeList") { child, s ->
            if (StringUtils.matches("FeatureType", s)) {
                // A child whose parse returns null is skipped, so the list can stay empty even
                // when FeatureType children exist.
                AbstractParser.parse(child, FeatureType(document))?.let {
                    features.add(it)
                }
            }
        }
    }

    override fun isValid(): Boolean =
        if (features.isEmpty()) {
            document.addError("FeatureTypeList", "empty list of features")
            false
        } else {
            true
        }

    override fun writeObject(writer: ByteWriter) {
    }

    override fun readObject(version: Int, reader: ByteReader) {
    }

    override fun getVersion(): Int = 0

    companion object
}
