package o

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper

/**
 * Marker of a tap on the map (MapSelection.showTapMarker, when a tap added a point): a circle at
 * the tapped place that grows to its [Size] and fades out, drawn over the map's items while the
 * task runs ([MapContent.addAnimation]).
 */
class TapMarker(private val location: Location2) : AbstractTask() {

    /** Radius the circle grows to, in dp. */
    enum class Size(val dp: Float) {
        SMALL(12f),
        MEDIUM(20f),
        LARGE(32f)
    }

    private var size = Size.MEDIUM
    private var start = 0L

    fun setSize(size: Size): TapMarker {
        this.size = size
        return this
    }

    // the circle, drawn among the map's items while the task runs
    private val layer = object : MapObject() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }

        override fun drawItem(canvas: Canvas, transform: ViewportTransform) {
            val f = ((System.currentTimeMillis() - start).toFloat() / DURATION_MS).coerceIn(0f, 1f)
            val p = getView().getProjection().toScreen(location)
            paint.alpha = (160 * (1f - f)).toInt()
            canvas.drawCircle(p.x, p.y, `access$300`.read(size.dp) * (0.3f + 0.7f * f), paint)
        }
    }

    override fun onStart(content: MapContent) {
        start = System.currentTimeMillis()
        val items = itemManagerOf(content)
        items.addItem(KEY, layer)
        val handler = Handler(Looper.getMainLooper())
        val steps = (DURATION_MS / STEP_MS).toInt()
        for (i in 1..steps) {
            handler.postDelayed({
                if (!isRunning) {
                    items.removeKey(KEY)
                    return@postDelayed
                }
                if (i == steps) {
                    items.removeKey(KEY)
                    finish(true)
                }
                content.redraw()
            }, i * STEP_MS)
        }
    }

    private companion object {
        const val KEY = "tap_marker"
        const val DURATION_MS = 400L
        const val STEP_MS = 25L
    }
}
