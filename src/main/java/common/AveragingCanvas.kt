package common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import o.AveragingResult
import o.TrackPoint
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

/**
 * Draws the averaged locations: each received location as a dot around the averaged one in the
 * centre, and a circle of the horizontal accuracy of the average, all at one scale that fits
 * the farthest of them in the view.
 */
class AveragingCanvas @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var result: AveragingResult? = null
    private var samples: List<TrackPoint> = emptyList()

    private val density = context.resources.displayMetrics.density
    private val paintSample = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        style = Paint.Style.FILL
    }
    private val paintCenter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.FILL
    }
    private val paintAccuracy = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = density
    }

    /** Show [result] (`null` while there is none) and the locations [samples] it comes from. */
    fun setData(result: AveragingResult?, samples: List<TrackPoint>) {
        this.result = result
        this.samples = samples.toList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val res = result ?: return
        val center = res.location
        val cx = width / 2f
        val cy = height / 2f

        // offsets of the samples from the average, in metres (east, north)
        val metresPerDegLat = 111_320.0
        val metresPerDegLon = metresPerDegLat * cos(Math.toRadians(center.latitude))
        val offsets = samples.map {
            Pair((it.longitude - center.longitude) * metresPerDegLon,
                (it.latitude - center.latitude) * metresPerDegLat)
        }
        var extent = if (res.accuracyHor.isNaN()) 1.0 else max(res.accuracyHor, 1.0)
        offsets.forEach { extent = max(extent, max(abs(it.first), abs(it.second))) }
        val scale = (min(width, height) / 2f - 8 * density) / extent.toFloat()

        // samples, average and its accuracy
        offsets.forEach {
            canvas.drawCircle(cx + it.first.toFloat() * scale, cy - it.second.toFloat() * scale,
                2 * density, paintSample)
        }
        if (!res.accuracyHor.isNaN()) {
            canvas.drawCircle(cx, cy, res.accuracyHor.toFloat() * scale, paintAccuracy)
        }
        canvas.drawCircle(cx, cy, 4 * density, paintCenter)
    }
}
