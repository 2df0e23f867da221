package o

/**
 * Names the map files (GEMF, tile folders) use on the online map that gives their tile grid, and
 * on the geometry of their zoom levels.
 */

/** Tile grid of the map at [zoom] (same as [getCalibration]). */
fun OnlineMapProvider.calibrationFor(zoom: Int): Calibration = getCalibration(zoom)

/**
 * Column [x] of the map's grid at [zoom] as the map stores it: the world repeats east and west, and
 * is one tile at zoom 8 (the map code counts zooms so).
 */
fun OnlineMapProvider.tileIndex(x: Int, zoom: Int): Int = Math.floorMod(x, 1 shl (zoom - 8).coerceIn(0, 30))

/** This geometry in a stable form: the polygons of a multi-polygon largest first. */
fun Geometry.normalize(): Geometry = apply { (this as? MultiPolygonGeometry)?.prepare() }

/** The application's holder (for callers that reach it through an instance). */
val common.AppHolder.instance: common.AppHolder
    get() = this

/** Coverage of a map that names none: the whole world (as far as web maps reach north and south). */
fun common.AppHolder.defaultCoverage(): Geometry = GeometryUtils.toGeometry(RectD(-180.0, -85.05112877980659, 180.0, 85.05112877980659))
