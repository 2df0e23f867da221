package o

/** Latitude where the web mercator world ends, north and south. */
private const val MERCATOR_MAX_LAT = 85.05112877980659

/**
 * Tile grid of the online map at [zoom] (as the map code counts zooms: the whole world is one tile
 * at zoom 8): web mercator, tiles of the map's tile size, scaled by the map's scale.
 *
 * It stands beside [OnlineMapProvider] while the calibrations are not in the build; once they
 * are, it belongs in the class, so that its subclasses can give their own grids.
 */
fun OnlineMapProvider.getCalibration(zoom: Int): Calibration {
    val tile = getTileSize().toFloat()
    val size = Math.max(1L, (tile * Math.pow(2.0, (zoom - 8).toDouble())).toLong())
    val calibration = Calibration()
    calibration.name = zoom.toString()
    calibration.proj4 = CrsHelper.mercator()
    calibration.usesProjection = true
    // set before the points are fitted, so the fit does not search the zoom among the grids
    calibration.bestIndex = zoom
    calibration.xStepValue = tile
    calibration.yStepValue = tile
    calibration.xMax = size
    calibration.yMax = size
    val px = size.toDouble()
    calibration.addPoint(CalibrationPoint(0.0, 0.0, -180.0, MERCATOR_MAX_LAT))
    calibration.addPoint(CalibrationPoint(px, 0.0, 180.0, MERCATOR_MAX_LAT))
    calibration.addPoint(CalibrationPoint(0.0, px, -180.0, -MERCATOR_MAX_LAT))
    calibration.addPoint(CalibrationPoint(px, px, 180.0, -MERCATOR_MAX_LAT))
    calibration.confirmLoad()
    val scale = getScale()
    return if (scale != 1.0f) calibration.scaled(scale) else calibration
}
