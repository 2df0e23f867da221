package o

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.IOException

class BitmapRenderer : TileSizeBase {
    private val painter: Painter
    private var viewport: Viewport<Geometry2.Companion> = Viewport(PointProjection(), 0)
    private var chartRenderer: ChartRenderer3<Geometry2.Companion> = ChartRenderer3()
    private var textStyle = TextStyle()
    private val lock = Any()

    constructor(painter: Painter) {
        this.painter = painter
        textStyle.enabled = true
        AppContext.init(get(), ThemePreset.DEFAULT.theme())
    }

    @Throws(IOException::class)
    override fun render(request: ImageRequest2): TileContent {
        // Viewport, chart renderer and text style are shared fields, so renders are serialized to
        // keep one request's setup from mixing with another's.
        synchronized(lock) {
            val bitmap = Bitmap.createBitmap(request.width(), request.height(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // A request without a curve throws here.
            val p1 = request.curve()!!.controlPoint(Corner.TL)
            val p2 = request.curve()!!.controlPoint(Corner.BR)
            viewport.resize(request.width(), request.height())
            viewport.reset()
            // Corner coordinates are converted from degrees to radians
            viewport.setRange(p1.lat / 57.29577951308232, p2.lon / 57.29577951308232)
            viewport.setRange(p2.lat / 57.29577951308232, p1.lon / 57.29577951308232)
            textStyle.setStyle(request.config().style())
            chartRenderer.render(canvas, request.elements(), textStyle, viewport, painter)
            // Each call allocates a new bitmap and hands it to the returned content.
            return TileContent.create(request.id(), bitmap, true)
        }
    }
}
