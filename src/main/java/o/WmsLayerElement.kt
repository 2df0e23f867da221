package o

/**
 * Класс WmsLayerElement хранит углы ограничивающего прямоугольника
 * WGS84BoundingBox.
 */
class WmsLayerElement(q: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(q) {
    
    private val topRight = Location2()
    private val bottomLeft = Location2()

    /**
     * Fails when either corner is invalid. A corner missing from the XML keeps its initial
     * Location2 value and is checked the same way.
     */
    override fun isValid(): Boolean {
        if (!PointUtils.isValid(topRight)) {
            logger().warn("BoundingBox", "incorrect TR coordinate: $topRight")
            return false
        }

        if (!PointUtils.isValid(bottomLeft)) {
            logger().warn("BoundingBox", "incorrect BL coordinate: $bottomLeft")
            return false
        }

        return true
    }

    /**
     * The corners are not persisted, so an element that has been read back keeps its initial
     * corners until parse runs.
     */
    protected override fun readObject(objectVersion: Int, reader: ObjectReader) {
        // no data
    }

    protected override fun writeObject(writer: ObjectWriter) {
        // no data
    }

    /**
     * Читает углы LowerCorner и UpperCorner из элемента WGS84BoundingBox.
     *
     * @param node - родительский XML-узел.
     */
    override fun parse(node: Node) {
        node.parseChildren("WGS84BoundingBox") { child: Node, name: String ->
            if (TagNames.matches("LowerCorner", name)) {
                // Splits on single spaces and drops trailing empty parts. "10.5 50.2" gives two
                // values; "10.5  50.2" gives three parts and leaves the corner unchanged.
                val pair = child.text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pair.size == 2) {
                    // The first value becomes x and the second becomes y.
                    bottomLeft.x = NumberParser.parseDouble(pair[0])
                    bottomLeft.y = NumberParser.parseDouble(pair[1])
                }
            } else if (TagNames.matches("UpperCorner", name)) {
                val pair = child.text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pair.size == 2) {
                    topRight.x = NumberParser.parseDouble(pair[0])
                    topRight.y = NumberParser.parseDouble(pair[1])
                }
            }
        }
    }

    protected override fun getVersion(): Int = 0

    companion object
}
