package o

class FeatureTypeListParser(q: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(q) {
    private val features = ArrayList<FeatureType>()

    override fun parse(node: Node) {
        node.forChild("FeatureTypeList") { child, s ->
            if (StringUtils.matches("FeatureType", s)) {
                // Children that fail to parse are skipped.
                parseChild<FeatureType>(child, FeatureType(document()))?.let {
                    features.add(it)
                }
            }
        }
    }

    /**
     * A list without features reports an error and makes the whole list invalid.
     */
    override fun isValid(): Boolean =
        if (features.isEmpty()) {
            document().reportError("FeatureTypeList", "empty list of features")
            false
        } else {
            true
        }

    /**
     * Nothing is stored, so reading restores nothing and the version stays 0.
     */
    override fun writeObject(writer: ByteWriter) {
    }

    override fun readObject(version: Int, reader: ByteReader) {
    }

    override fun getVersion(): Int = 0

    companion object
}
