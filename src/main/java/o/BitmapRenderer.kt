/*
 * Renders one map tile into a new ARGB bitmap. The request's top-left and bottom-right corner
 * points set the bounds of a shared viewport, the chart renderer draws onto a canvas over that
 * viewport, and the bitmap is wrapped as tile content. A single lock serializes renders because
 * the viewport, renderer and text style are reused across calls.
 */
package o

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.IOException

class BitmapRenderer : TileSizeBase {
    private val painter: Painter
    private var viewport: Viewport<DoublePair.Mutable> = Viewport(PointProjection(), 0)
    private var chartRenderer: ChartRenderer3<DoublePair.Mutable> = ChartRenderer3()
    private var textStyle = TextStyle()
    /**
     * Guards the reused viewport, renderer and style so that concurrent render calls cannot
     * interleave their settings.
     */
    private val lock = Any()

    constructor(painter: Painter) {
        this.painter = painter
        textStyle.isEnabled = true
        AppContext.init(AppContext.get() as Application)
    }

    /** Zoom offset of the map's tiles: none, a tile is drawn at the zoom it is asked for. */
    fun zoomOffset(): Int = 0

    @Throws(IOException::class)
    fun render(request: TileImageRequest): TileContent {
        synchronized(lock) {
            val bitmap = Bitmap.createBitmap(request.width(), request.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val p1 = request.curve()!!.cornerPoint(Corner.TL)
            val p2 = request.curve()!!.cornerPoint(Corner.BR)
            viewport.setSize(request.width(), request.height())
            // Clears the previous tile's extent so that only this request's corners bound the
            // view.
            viewport.reset()
            // Corner coordinates are converted from degrees to radians
            viewport.extendTo(p2.x / 57.29577951308232, p1.y / 57.29577951308232)
            viewport.extendTo(p1.x / 57.29577951308232, p2.y / 57.29577951308232)
            chartRenderer.draw(canvas, request.zoom(), textStyle, viewport, painter)
            return TileContent.create(request.tileInfo(), bitmap, true)
        }
    }
}
