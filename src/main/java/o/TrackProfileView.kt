/*
 * Draws a track's points as red dots, scaled to fit and placed around the profile's start point,
 * which is shown at the view center by a green circle. setTrackData stores the profile and points
 * and asks for a redraw. onDraw first finds the points' bounding box and then a single
 * pixels-per-coordinate ratio. It also works out the pixels per unit of distance on each axis,
 * averages them, and uses the result to label a scale bar along the bottom. While there is no
 * profile, only a "searching" text is drawn at the center.
 */
package o

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dradenia.locus.feature.stabilizedGps.R

/**
 * View that draws track points around the start of a profile, together with a distance scale.
 */
class TrackProfileView @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : View(context, attrs, defStyle) {

    // profile of track
    private var profile: TrackProfile? = null
    /**
     * setTrackData replaces this array as a whole, and onDraw iterates it twice on every draw.
     */
    private var trackPoints: Array<TrackPoint> = arrayOf()

    /**
     * The formatter uses the distance unit of the display unit system at creation, with one
     * decimal digit; it formats only the scale-bar label.
     */
    private val formatter: ValueFormatter = ValueFormatter().apply {
        setUnit(DisplayFormatter.unitSystem().distanceUnit)
        setDigits(1)
    }
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        strokeWidth = 1f
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = ResourceUtils.getDimension(R.dimen.text_size_body_1)
    }
    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        strokeWidth = 1f
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = ResourceUtils.getDimension(R.dimen.text_size_body_1)
    }

    fun setTrackData(profile: TrackProfile?, trackPoints: Array<TrackPoint>) {
        this.profile = profile
        this.trackPoints = trackPoints
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // canvas center
        val cx = width / 2f
        val cy = height / 2f

        // draw data
        val profile = this.profile
        if (profile == null) {
            canvas.drawText(ResourceUtils.getString(R.string.searching), cx, cy, textPaint)
            return
        }
        // Points are placed relative to this start point, so the start always falls on the view
        // center.
        val sx = profile.start().x()
        val sy = profile.start().y()

        // calculate scaler
        var maxX = Double.NEGATIVE_INFINITY
        var minX = Double.POSITIVE_INFINITY
        var maxY = Double.NEGATIVE_INFINITY
        var minY = Double.POSITIVE_INFINITY
        trackPoints.forEach {
            minX = Math.min(it.x(), minX)
            maxX = Math.max(it.x(), maxX)
            minY = Math.min(it.y(), minY)
            maxY = Math.max(it.y(), maxY)
        }
        // The same factor is used on both axes, so shapes are not distorted; the factor 0.5 leaves
        // room because points are offset from the center. Example: a 400×200 view with an x span
        // of 100 and a y span of 20 gives min(4, 10)·0.5 = 2 px per unit.
        val ratio: Double = Math.min(width.toDouble() / (maxX - minX),
                height.toDouble() / (maxY - minY)) * 0.5

        // calculate ratio
        var aspect = 0.0
        var axes = 0
        val distX = Ratio.distance(minX, maxY, maxX, maxY)
        if (distX > 0) {
            // The cx terms cancel, so this is (maxX − minX)·ratio pixels divided by distX, the
            // distance across the box's top edge, giving pixels per distance unit.
            aspect += ((cx.toDouble() + (maxX - sx) * ratio) - (cx.toDouble() + (minX - sx) * ratio)) /
                    distX
            axes++
        }
        val distY = Ratio.distance(minX, minY, minX, maxY)
        if (distY > 0) {
            aspect += ((cy.toDouble() + (sy - minY) * ratio) - (cy.toDouble() + (sy - maxY) * ratio)) /
                    distY
            axes++
        }
        // The two per-axis values are averaged over the axes whose distance was positive.
        aspect /= axes.toDouble()

        // draw coordinate system
        val p = ResourceUtils.getDimension(R.dimen.component_padding_half)
        // The scale bar runs from p to width − p, a distance p above the bottom, with short
        // vertical ticks at both ends from 1.5p to 0.5p above the bottom.
        canvas.drawLine(p, height - p, width - p, height - p, linePaint)
        canvas.drawLine(p, height - p * 1.5f, p, height - p * 0.5f, linePaint)
        canvas.drawLine(width - p, height - p * 1.5f, width - p, height - p * 0.5f, linePaint)
        if (axes > 0) {
            // The label is the bar's length divided by pixels per distance. Example: width 400, p
            // 10 and aspect 2 give 380 / 2 = 190 units.
            canvas.drawText(formatter.format((width - p * 2f) / aspect).toString(), (width / 2f),
                    height - p * 2f, linePaint)
        }

        // draw data
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.RED
        trackPoints.forEach {
            val x = cx.toDouble() + (it.x() - sx) * ratio
            // sy − y flips the vertical axis, so larger y values are drawn higher up on screen.
            val y = cy.toDouble() + (sy - it.y()) * ratio
            canvas.drawCircle(x.toFloat(), y.toFloat(), 3f.scr(), textPaint)
        }

        // draw center point
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.GREEN
        canvas.drawCircle(cx, cy, 5f.scr(), textPaint)
        // The same circle is stroked in black to give the green center dot an outline.
        textPaint.style = Paint.Style.STROKE
        textPaint.color = Color.BLACK
        canvas.drawCircle(cx, cy, 5f.scr(), textPaint)
    }
}
