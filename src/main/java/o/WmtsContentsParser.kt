package o
import app.Logger4

/**
 * Parser for the Contents element.
 * Contains the Layer and TileMatrixSet Elements.
 *  @constructor Parser constructor
 */
class WmtsContentsParser (c: WmtsProvider) : AbstractParser<WmtsProvider>(c) {
    
    /**
     * Array of available layers.
     */
    val layers: ArrayList<WmtsLayer> = ArrayList()

    /**
     * Array of available tile matrix sets.
     */
    val tileMatrixSets: ArrayList<TileMatrixSetHandler> = ArrayList()

    /**
     * True if it contains at least one layer and one TileMatrixSet.
     * @return `true` if valid
     */
    override fun isValid(): Boolean {
            // Layers are checked first, so only one missing element is logged per call.
            if (layers.isEmpty()) {
                document.addError("WmtsContents", "Layer")
                return false
            }
            if (tileMatrixSets.isEmpty()) {
                document.addError("WmtsContents", "TileMatrixSet")
                return false
            }
            return true
        }

    /**
     * Parse the child value nodes.
     */
    override fun parse(node: Node) {
        node.read(object : Node.Visitor {
            override fun visit(node: Node, name: String): Boolean {
                if (StringMatcher.matches(name, "Layer")) {
                    val layer = AbstractParser.parse(node, WmtsLayer(document))
                    // Elements that fail to parse come back null and are dropped, so both lists
                    // may stay empty.
                    if (layer != null) {
                        layers.add(layer)
                    }
                } else if (StringMatcher.matches(name, "TileMatrixSet")) {
                    val tileMatrixSet = AbstractParser.parse(node, TileMatrixSetHandler(document))
                    if (tileMatrixSet != null) {
                        tileMatrixSets.add(tileMatrixSet)
                    }
                }
                return true
            }
            override fun skip(node: Node, name: String): Boolean {
                return (!StringMatcher.matches(name, "Contents"))
            }
            override fun visitEnd(success: Boolean) {}
        })
    }

    /**
     * Get the layer with name `layerName`.
     * If the name is empty or the layer is not found, the first one is returned.
     * @param layerName name of the layer
     * @return the layer
     */
     fun findLayer(layerName: String?): WmtsLayer {
        if (!StringUtils.hasText(layerName)) {
            // Throws IndexOutOfBoundsException when no layer was parsed, and isValid reports that
            // state as invalid.
            return layers[0]
        }
        for (layer in layers) {
            // Case-sensitive match, and the first layer with the identifier wins when identifiers
            // repeat.
            if (layer.identifier == layerName) {
                return layer
            }
        }
        Logger4.d("WmtsContents", "getLayer($layerName), unable to find required layer, return default")
        return layers[0]
    }

    /**
     * Return a proper TileMatrixSet to use for `layer`.
     * If the preferred tile matrix set is specified, and the layer can be displayed using it, it is returned.
     * Otherwise the first TileMatrixSet with SRID 3857 is returned, or the first one if there is none.
     * @return the proper TileMatrixSet
     */
     fun findTileMatrixSet(layer: WmtsLayer, preferredId: String?): TileMatrixSetHandler {
        
        // get list of identifiers
        val list: ArrayList<String> = layer.tileMatrixSetIds
        for (tileMatrixSet in tileMatrixSets) {
            // The preferred id wins only when the layer also lists that set; with no preferredId
            // the loop never returns.
            if (list.contains(tileMatrixSet.identifier) && StringUtils.hasText(preferredId) && tileMatrixSet.identifier == preferredId) {
                return tileMatrixSet
            }
        }
        // first() throws when no TileMatrixSet was parsed, and isValid returns false in that case.
        return tileMatrixSets.firstOrNull { it.crsCode == 3857 } ?: tileMatrixSets.first()
    }

    /**
     * Nothing is serialized, and the lists are filled only by parseContents.
     */
    override fun getVersion(): Int = 0

    override fun writeObject(db: ByteWriter) {
        // contents not saved
    }

    override fun readObject(version: Int, r: ByteReader) {
        // contents not saved
    }

    companion object

}
