/*
 * Parses the WGS84BoundingBox child of a capabilities node into two corner points, and reports the
 * element valid only when both corners pass PointUtils.isValid. Each corner is read as longitude
 * then latitude. Neither corner is serialized, so after readObject they keep their freshly
 * constructed Location2 values.
 */
package o

import app.Logger4

/**
 * Класс WmsLayerElement хранит углы ограничивающего прямоугольника
 * WGS84BoundingBox.
 */
class WmsLayerElement(q: CapabilitiesDocument) : AbstractParser<CapabilitiesDocument>(q) {
    
    private val topRight = Location2()
    private val bottomLeft = Location2()

    /**
     * Checks the upper-right corner first, logging and failing at the first bad one.
     */
    override fun isValid(): Boolean {
        if (!PointUtils.isValid(topRight)) {
            Logger4.w("BoundingBox", "incorrect TR coordinate: $topRight")
            return false
        }

        if (!PointUtils.isValid(bottomLeft)) {
            Logger4.w("BoundingBox", "incorrect BL coordinate: $bottomLeft")
            return false
        }

        return true
    }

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
            if (NodeNames.matches("LowerCorner", name)) {
                // Splits on single spaces and drops trailing empties, so "30.5 60.1" gives two
                // parts; extra spaces or values leave the corner unchanged.
                val pair = child.text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pair.size == 2) {
                    bottomLeft.lon = NumberParser.parseDouble(pair[0])
                    bottomLeft.lat = NumberParser.parseDouble(pair[1])
                }
            } else if (NodeNames.matches("UpperCorner", name)) {
                val pair = child.text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pair.size == 2) {
                    topRight.lon = NumberParser.parseDouble(pair[0])
                    topRight.lat = NumberParser.parseDouble(pair[1])
                }
            }
        }
    }

    protected override fun getVersion(): Int = 0

    companion object
}
