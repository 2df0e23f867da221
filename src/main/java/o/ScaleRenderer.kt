/*
 * Turns a pixels-per-metre value into a scale bar of rounded length, with end ticks and a centred
 * distance label. The target span is 60% of the canvas clip width. That span is converted by the
 * nice-stepper and rounded to one significant step, and the rounded distance sets the bar's pixel
 * length. Text and path are each drawn twice: first with a wider white outline paint, then with a
 * thinner black fill paint, which gives a halo. drawOnBitmap only restricts the clip before
 * handing off to draw.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import app.Logger4

class ScaleRenderer {
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 1f
        color = Color.BLACK
        typeface = Typeface.DEFAULT
        textAlign = Paint.Align.CENTER
    }
    private val outlinePaint: Paint = Paint(fillPaint).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    /**
     * The path is reused and rewound on every draw so a new Path is not allocated per frame.
     */
    private val path: Path = Path()

    fun drawOnBitmap(bitmap: Bitmap, pixelsPerMeter: Float) {
        val bmpCanvas = Canvas(bitmap)
        bmpCanvas.save()
        // The clip is 150 scaled units wide and 48 tall at the bitmap's bottom-left. draw sizes
        // itself from clipBounds, so this region becomes its whole drawing area.
        bmpCanvas.clipRect(0f, bmpCanvas.height.toFloat() - read(48f), read(150f), bmpCanvas.height.toFloat())
        draw(bmpCanvas, pixelsPerMeter)
        bmpCanvas.restore()
    }

    fun draw(canvas: Canvas, pixelsPerMeter: Float, orientation: ScaleView.Orientation = ScaleView.Orientation.UP, stretchDirection: ScaleView.StretchDirection = ScaleView.StretchDirection.RIGHT) {
        try {
            val w = canvas.clipBounds.width()
            val h = canvas.clipBounds.height()
            val padding = read(4f)
            // For pixelsPerMeter = 2 and w = 500, metersPerPixel is 0.5 and the target
            // is 150 m, which is 60% of the width.
            val metersPerPixel = (1.0f / pixelsPerMeter).toDouble()
            val zoomedTargetWidth = w * 0.6 * metersPerPixel
            val displayTargetWidth = DisplayFormatter.niceStepper().convert(zoomedTargetWidth)
            var scaleLength = 0f
            var text = ""
            // A converted width above 1e7 gets no rounding. The bar spans the width minus the
            // padding and shows a dash.
            if (!(displayTargetWidth > 1E7)) {
                var orderOfMagnitude = 1
                // The loop finds the first power of ten above the converted width and rounds to a
                // tenth of it. Take a converted value and a zoomed width of 130 each, with
                // metersPerPixel 0.5. The magnitude reaches 1000, the step is 100, and round(1.3)
                // gives 100. So niceDist is 100 and the bar is 200 px long.
                while (true) {
                    val magnitude = orderOfMagnitude.toDouble()
                    if (displayTargetWidth < magnitude) {
                        val step = magnitude / 10.0
                        // Scaling zoomedTargetWidth by the rounded-to-raw ratio keeps niceDist in
                        // the same units as zoomedTargetWidth, even though the rounding happened
                        // on the converted value.
                        val niceDist = zoomedTargetWidth * (kotlin.math.round(displayTargetWidth / step) * step / displayTargetWidth)
                        scaleLength = (niceDist / metersPerPixel).toFloat()
                        val niceDistText = DisplayFormatter.niceStepper().format(niceDist, true)
                        text = LabelFormatter.wrap(niceDistText)
                        break
                    }
                    orderOfMagnitude *= 10
                }
            } else {
                scaleLength = w - padding
                text = "-"
            }
            // LEFT anchors the bar's right end at the padding from the right edge. RIGHT anchors
            // its left end at the padding from the left edge.
            val (left, right) = when (stretchDirection) {
                ScaleView.StretchDirection.LEFT -> (w - scaleLength - padding) to (w - padding)
                ScaleView.StretchDirection.RIGHT -> padding to (padding + scaleLength)
            }
            val bottom = canvas.clipBounds.bottom - padding
            val baseLineTop = h - padding
            val baseLineHeight = read(20f)
            // Tick height is 20 scaled units, unless the clip height minus the padding is smaller.
            val top = bottom - minOf(baseLineTop, baseLineHeight)
            path.run {
                rewind()
                when (orientation) {
                    ScaleView.Orientation.UP -> {
                        // Each tick is drawn out and back along the same line, so one open path
                        // covers both ticks and the bar without closing. UP puts the bar at the
                        // bottom with ticks rising from it.
                        moveTo(left, bottom); lineTo(left, top); lineTo(left, bottom)
                        lineTo(right, bottom); lineTo(right, top); lineTo(right, bottom)
                    }
                    ScaleView.Orientation.DOWN -> {
                        // DOWN puts the bar along the top with the ticks hanging down.
                        moveTo(left, top); lineTo(left, bottom); lineTo(left, top)
                        lineTo(right, top); lineTo(right, bottom); lineTo(right, top)
                    }
                }
            }
            fillPaint.textSize = read(DisplayPrefs.prefs.scaleTextSize().resolveFloat())
            outlinePaint.textSize = fillPaint.textSize
            val textX = left + scaleLength / 2
            // The label is centred over the bar, with its baseline one padding above the bar's
            // bottom line.
            val textY = bottom - padding

            fillPaint.strokeWidth = 1f
            outlinePaint.strokeWidth = read(3f)
            canvas.drawText(text, textX, textY, outlinePaint)
            canvas.drawText(text, textX, textY, fillPaint)

            fillPaint.strokeWidth = read(1.5f)
            outlinePaint.strokeWidth = read(4f)
            canvas.drawPath(path, outlinePaint)
            canvas.drawPath(path, fillPaint)
        } catch (e: Exception) {
            // Any exception abandons the frame. It is logged only when the default category's
            // minimum priority admits ERROR.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "drawScale($canvas, $pixelsPerMeter)")
            }
        }
    }

    // Calls o.access$300.read(float) reflectively; a failure surfaces as its cause.
    private fun read(value: Float): Float {
        try {
            return Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType).invoke(null, value) as Float
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) throw cause
            throw e
        }
    }
}
