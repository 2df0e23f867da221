/*
 * Writes the extent body: a two-dimensional spatial entry with an empty crs and every bound 0,
 * then a temporal element whose body is a PeriodBlock.
 */
package o

/**
 * Расчет блока пространственного охвата
 */
internal class SpatialExtentBlock(private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }

    fun write() {
        node.read("spatial", attributes = arrayOf(
                "crs" to "",
                "dimensions" to "2",
                "minx" to "0",
                "maxx" to "0",
                "maxy" to "0",
                "miny" to "0",
                "maxz" to "0",
                "minz" to "0"
        ))
        node.read("temporal", block = PeriodBlock(node))
    }
}
