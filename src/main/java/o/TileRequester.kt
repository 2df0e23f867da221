package o

/**
 * Places a tile: its corners, given in the pixels of its map ([tileTransform], from [x], [y]),
 * are turned into locations and then into points of the screen ([screenTransform]); the tile
 * gets the [TileQuad] of them, and the [CurveSegment] of its corners as its curve.
 */
class TileRequester(
    private val tile: ImageRequest2,
    private val screenTransform: ViewportTransform,
    private val tileTransform: ViewportTransform,
    private val x: Double,
    private val y: Double,
    private val scale: Float,
    private val offsetX: Float,
    private val offsetY: Float,
) : Runnable {

    override fun run() {
        val w = tile.width().toFloat()
        val h = tile.height().toFloat()
        val tileW = tile.calibration?.tileWidth()?.toDouble() ?: w.toDouble()
        val tileH = tile.calibration?.tileHeight()?.toDouble() ?: h.toDouble()
        // corners in the map's pixels: top left, top right, bottom right, bottom left
        val mapX = doubleArrayOf(x, x + tileW, x + tileW, x)
        val mapY = doubleArrayOf(y, y, y + tileH, y + tileH)
        val lons = DoubleArray(4)
        val lats = DoubleArray(4)
        val screen = FloatArray(8)
        val corners = DoubleArray(8)
        for (i in 0 until 4) {
            val geo = tileTransform.fromPixels(mapX[i], mapY[i])
            lons[i] = geo.x
            lats[i] = geo.y
            corners[i * 2] = geo.x
            corners[i * 2 + 1] = geo.y
            val pt = screenTransform.geoToScreen(geo.x, geo.y)
            // the map's range was moved by the offsets, so the tile is drawn moved back
            screen[i * 2] = pt.x - offsetX
            screen[i * 2 + 1] = pt.y + offsetY
        }
        val source = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
        tile.setQuad(TileQuad(source, screen, TileQuad.polygon(lons, lats), scale))
        // the corners as locations (longitude as x), on the screen and in the tile's image
        tile.curve = CurveSegment(PathDetail.BASE, scale, corners, corners.copyOf(), screen.copyOf(), source.copyOf())
    }
}
