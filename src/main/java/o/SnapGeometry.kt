package o

import org.locationtech.jts.io.WKTReader

/**
 * What the snap to map items needs of a geometry beyond the app's own geometry: the area within
 * a distance of it and the nearest points of two geometries, both worked out by the JTS library
 * (x is the longitude, y the latitude).
 */

/** A collection of geometries, walked part by part. */
typealias DataGroupNode = GeometryGroup

/** The geometry as the JTS library holds it. */
internal fun Geometry.toJts(): org.locationtech.jts.geom.Geometry = WKTReader().read(toWkt())

/** Area within [distance] of this geometry; [quadrantSegments] segments make a quarter circle. */
fun Geometry.buffer(distance: Double, quadrantSegments: Int): Geometry =
    WktReader(factory).read(toJts().buffer(distance, quadrantSegments).toText())

/** The point of the geometry a snap starts from (its centre; a point is its own). */
val Geometry.mapContext: MapContext
    get() = centroid()

/** Bounding rectangle of the coordinates; the point itself when all are one. */
fun GeometryFactory.createEnvelope(coords: Array<Coordinate>): Geometry =
    getInstance().toEnvelope(coords).envelope()

/** Location of a coordinate: x is the longitude, y the latitude. */
fun Coordinate.toLocation(): Location2 = Location2(y, x)

/** Distance of two geometries and the point of each nearest to the other. */
class DistanceOp(first: Geometry, second: Geometry) {

    private val op = org.locationtech.jts.operation.distance.DistanceOp(first.toJts(), second.toJts())

    fun distance(): Double = op.distance()

    /** The nearest point of the first geometry, then that of the second. */
    fun nearestPoints(): Array<Coordinate> =
        op.nearestPoints().map { Coordinate(it.x, it.y) }.toTypedArray()
}
