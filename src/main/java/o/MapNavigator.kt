package o

import android.graphics.Rect

/**
 * Moves the main map ([MapContent.instance]) onto items.
 */
object MapNavigator {

    /**
     * Centre the main map on [track] and set the largest zoom at which the whole track fits the
     * map view.
     * @param padding px at the view's edges the track must keep clear of, `null` for none
     * @param allowZoomIn `true` lets the map zoom in to fit the track; `false` only zooms out
     *                    when the track does not fit at the current zoom
     */
    @JvmStatic
    fun zoomTo(track: Track2, padding: Rect?, allowZoomIn: Boolean) {
        val points = track.locations
        if (points.isEmpty()) {
            return
        }
        val content = MapContent.instance
        synchronized(MapContent.lock) {
            // bounds of the track in px of the world at the current zoom
            val proj = content.projection
            var minX = Float.MAX_VALUE
            var minY = Float.MAX_VALUE
            var maxX = -Float.MAX_VALUE
            var maxY = -Float.MAX_VALUE
            for (loc in points) {
                val p = proj.project(loc)
                minX = minOf(minX, p.x)
                minY = minOf(minY, p.y)
                maxX = maxOf(maxX, p.x)
                maxY = maxOf(maxY, p.y)
            }

            // centre of the bounds
            content.setCenter(proj.unproject((minX + maxX) / 2.0, (minY + maxY) / 2.0))

            // room of the view
            val width = content.viewWidth - (padding?.let { it.left + it.right } ?: 0)
            val height = content.viewHeight - (padding?.let { it.top + it.bottom } ?: 0)
            if (width <= 0 || height <= 0) {
                return
            }

            // each zoom level doubles the size of the track in px
            val trackW = (maxX - minX).toDouble()
            val trackH = (maxY - minY).toDouble()
            var zoom = content.zoom
            var scale = 1.0
            while (zoom > MapContent.MIN_ZOOM && (trackW * scale > width || trackH * scale > height)) {
                zoom--
                scale /= 2.0
            }
            if (allowZoomIn) {
                while (zoom < MapContent.MAX_ZOOM
                        && trackW * scale * 2.0 <= width && trackH * scale * 2.0 <= height) {
                    zoom++
                    scale *= 2.0
                }
            }
            // keep the track in the middle of the padded area at the new zoom
            val dx = padding?.let { (it.left - it.right) / 2.0 } ?: 0.0
            val dy = padding?.let { (it.top - it.bottom) / 2.0 } ?: 0.0
            content.setCenter(proj.unproject((minX + maxX) / 2.0 - dx / scale, (minY + maxY) / 2.0 - dy / scale))
            content.zoom = zoom
        }
    }

    /** Centre the main map on the area of [box] (its corners) and zoom so that it fits. */
    @JvmStatic
    fun zoomTo(box: BoundingBox) {
        val area = Track2()
        area.locations.add(box.northWest())
        area.locations.add(box.southEast())
        zoomTo(area, null, true)
    }
}
