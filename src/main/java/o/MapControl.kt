package o

/**
 * Position of the main map as a project keeps it: center and scale, read from and applied to the
 * [MapContent]. The scale is the map's camera scale: 2^(zoom - 8) * [BASE_SCALE], so zoom level 8
 * is [BASE_SCALE] and each level doubles it. The map's other moves and zooms are [Measurement]'s.
 */
object MapControl {

    private const val BASE_ZOOM = 8
    private const val BASE_SCALE = 0.7111112916177831

    /** Center of the map. */
    @JvmStatic
    fun getCenter(): Location2 = MapContent.instance.getCenter()

    /** Scale of the map at its current zoom. */
    @JvmStatic
    fun getScale(): Double = scaleOfZoom(MapContent.instance.zoom)

    /** Zooms the map to the level nearest to [scale]. */
    @JvmStatic
    fun setScale(scale: Double) {
        MapContent.instance.zoom = zoomOfScale(scale)
        MapContent.instance.notifyChanged()
    }

    /** Scale of a map scale setting given in percent (100 is the scale of zoom level 8). */
    @JvmStatic
    fun toMapScale(percent: Int): Double = BASE_SCALE * percent / 100.0

    /** Scale of zoom level [zoom]. */
    @JvmStatic
    fun scaleOfZoom(zoom: Int): Double = BASE_SCALE * Math.pow(2.0, (zoom - BASE_ZOOM).toDouble())

    /** Zoom level nearest to [scale]. */
    @JvmStatic
    fun zoomOfScale(scale: Double): Int {
        if (scale <= 0.0 || scale.isNaN()) {
            return BASE_ZOOM
        }
        val zoom = Math.round(BASE_ZOOM + Math.log(scale / BASE_SCALE) / Math.log(2.0)).toInt()
        return zoom.coerceIn(MapContent.MIN_ZOOM, MapContent.MAX_ZOOM)
    }

    /**
     * Moves the map to [point] at once (the link handlers' centering; [Measurement.moveTo] goes
     * through px of the view and lands a few millionths of a degree beside the point).
     */
    fun centerOn(point: Location2) {
        MapContent.instance.setCenter(point)
        MapContent.instance.notifyChanged()
    }

    /** Sets the map's zoom level. */
    fun setZoom(zoom: Int) = setScale(scaleOfZoom(zoom))
}
