package o

/**
 * Position of the main map as a project keeps it: center and scale, read from and applied to the
 * [MapContent]. The scale is the map's camera scale: 2^(zoom - 8) * [BASE_SCALE], so zoom level 8
 * is [BASE_SCALE] and each level doubles it.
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

    /** Moves the map to [center]. */
    @JvmStatic
    fun moveTo(center: Location2?) {
        center ?: return
        MapContent.instance.setCenter(center)
        MapContent.instance.notifyChanged()
    }

    /** Zooms the map to the level nearest to [scale]. */
    @JvmStatic
    fun setScale(scale: Double) {
        MapContent.instance.zoom = zoomOfScale(scale)
        MapContent.instance.notifyChanged()
    }

    /** Shows the area of [bounds] (longitudes left and right, latitudes top and bottom); [margin] is not used. */
    @JvmStatic
    fun zoomToBounds(bounds: BoundsHolder, margin: Float) =
        zoomTo(arrayOf(Location2(bounds.top, bounds.left), Location2(bounds.bottom, bounds.right)), true)

    /**
     * Centers the map on the box of [bbox] (two or more corners) and zooms to the largest level
     * at which the box fits the view (a 256 px view when its size is not known yet).
     */
    @JvmStatic
    fun zoomTo(bbox: Array<Location2>, animate: Boolean) {
        if (bbox.isEmpty()) {
            return
        }
        val minLat = bbox.minOf { it.lat }
        val maxLat = bbox.maxOf { it.lat }
        val minLon = bbox.minOf { it.lon }
        val maxLon = bbox.maxOf { it.lon }
        val content = MapContent.instance
        content.setCenter(Location2((minLat + maxLat) / 2.0, (minLon + maxLon) / 2.0))
        val viewPx = maxOf(minOf(content.viewWidth, content.viewHeight), 256).toDouble()
        val spanDeg = maxOf(maxLat - minLat, maxLon - minLon)
        var zoom = MapContent.MAX_ZOOM
        // the world (360 degrees) is 256 * 2^zoom px wide
        while (zoom > MapContent.MIN_ZOOM && spanDeg > 0.0
                && spanDeg / 360.0 * 256.0 * Math.pow(2.0, zoom.toDouble()) > viewPx) {
            zoom--
        }
        content.zoom = zoom
        content.notifyChanged()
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

    /** Moves the map to [point]. */
    fun centerOn(point: Location2) = moveTo(point)

    /** Sets the map's zoom level. */
    fun setZoom(zoom: Int) = setScale(scaleOfZoom(zoom))
}
