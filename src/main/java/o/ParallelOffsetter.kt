package o

import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.PrecisionModel
import org.locationtech.jts.operation.buffer.BufferParameters
import org.locationtech.jts.operation.buffer.OffsetCurveBuilder

/**
 * Lines parallel to a line (ParallelLinesViewModel), made with JTS in the plane of the
 * coordinates: [offset] gives the line [distance] to its left (to its right when negative).
 */
class ParallelOffsetter(precision: PrecisionModel, params: BufferParameters) {

    private val builder = OffsetCurveBuilder(precision, params)

    fun offset(coords: Array<Coordinate>, distance: Double): Array<Coordinate> =
        builder.getOffsetCurve(coords.toJts(), distance).map { Coordinate(it.x, it.y) }.toTypedArray()
}

private val jtsFactory = GeometryFactory()

private fun Array<Coordinate>.toJts(): Array<org.locationtech.jts.geom.Coordinate> =
    map { org.locationtech.jts.geom.Coordinate(it.x, it.y) }.toTypedArray()

/** The line [this] as a JTS geometry. */
fun Geometry.geometry(): org.locationtech.jts.geom.Geometry = jtsFactory.createLineString(coordinates().toJts())

/** The area within [distance] of the line [this]. */
fun Geometry.move(distance: Double): org.locationtech.jts.geom.Geometry = geometry().buffer(distance)

/** The area [this] joined with [other]. */
fun org.locationtech.jts.geom.Geometry.add(other: org.locationtech.jts.geom.Geometry): org.locationtech.jts.geom.Geometry =
    union(other)

/** The parts of the line [this] outside the area [area], as one line or several. */
fun org.locationtech.jts.geom.Geometry.project(area: org.locationtech.jts.geom.Geometry): Geometry {
    val rest = difference(area)
    val lines = (0 until rest.numGeometries).map { i ->
        LineStringGeometry(rest.getGeometryN(i).coordinates.map { Coordinate(it.x, it.y) }.toTypedArray())
    }.filter { it.coordinates().size > 1 }
    return if (lines.size == 1) lines[0] else MultiLineStringGeometry(lines.toTypedArray())
}
