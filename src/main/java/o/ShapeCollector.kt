package o

/** Collects the shapes (lines) of the map's objects, such as a track layer's line. */
class ShapeCollector {

    private val shapes = ArrayList<Geometry>()

    fun add(shape: Geometry) {
        shapes.add(shape)
    }

    fun shapes(): List<Geometry> = shapes
}
