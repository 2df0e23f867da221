package o

/**
 * Transforms of single points with a [ProjTransformer]; the point is changed in place.
 */
object ProjectionStrings {

    /** [point] goes from the transformer's source system to its target system. */
    @JvmStatic
    fun forward(transformer: ProjTransformer, point: Geometry2.Point) {
        val data = ProjectionData(doubleArrayOf(point.x), doubleArrayOf(point.y), null)
        transformer.transform(data)
        point.x = data.x[0]
        point.y = data.y!![0]
    }

    /** [point] goes from the transformer's target system back to its source system. */
    @JvmStatic
    fun inverse(transformer: ProjTransformer, point: Geometry2.Point) {
        val data = ProjectionData(doubleArrayOf(point.x), doubleArrayOf(point.y), null)
        transformer.transformInverse(data)
        point.x = data.x[0]
        point.y = data.y!![0]
    }

    /** Same as [forward]. */
    @JvmStatic
    fun project(transformer: ProjTransformer, point: Geometry2.Point) = forward(transformer, point)
}
