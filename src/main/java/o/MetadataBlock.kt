/*
 * Writes the metadata form's children in a fixed order; contact, crs and extent get nested bodies
 * from ContactBlock, CrsBlock and SpatialExtentBlock, all sharing this node.
 */
package o

/**
 * Расчет бланка метаданных
 */
internal class MetadataBlock(private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {
        node.read("identifier")
        node.read("parentidentifier")
        node.read("language")
        node.read("type")
        node.read("title")
        node.read("abstract")
        node.read("contact", block = ContactBlock(node))
        node.read("links")
        node.read("fees")
        node.read("encoding")
        node.read("crs", block = CrsBlock(node))
        // Extent also holds the temporal period, through SpatialExtentBlock.
        node.read("extent", block = SpatialExtentBlock(node))
    }
}
