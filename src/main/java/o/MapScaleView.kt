/*
 * Draws a compass bitmap centred in the view and turned against the map camera's rotation, plus an
 * optional degree label near the bottom edge. Content comes in through setMapContent, and onDraw
 * reads it on each pass. Nothing is drawn until that content exists and reports ready. When the
 * content says the compass is not active, the bitmap is drawn through a multiply-tinted paint
 * instead of the plain one.
 */
package o

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import app.AppColors

class MapScaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val textPaint = Paint().apply { textAlign = Paint.Align.CENTER }
    private val labelPaint = Paint(textPaint)
    private val bitmapPaint = Paint(AdvancedPaintTools.bitmapPaint())
    /**
     * This is the plain bitmap paint with a multiply colour filter added, so the inactive compass
     * keeps its shape but takes on the tint colour.
     */
    private val tintPaint = Paint(bitmapPaint).apply { colorFilter = PorterDuffColorFilter(AppColors.compassTint(), PorterDuff.Mode.MULTIPLY) }
    private var mapContent: MapContent? = null
    private val matrix = Matrix()

    init {
        ViewHelper.attach(this)
        PaintStyles.applyTextOutline(textPaint, labelPaint, Color.BLACK, Color.WHITE)
    }

    fun setMapContent(content: MapContent?) {
        // No invalidate here, so new content only appears on the next redraw that something else
        // triggers.
        mapContent = content
    }

    override fun onDraw(c: Canvas) {
        val content = mapContent ?: return
        if (!content.isReady()) return

        super.onDraw(c)

        // The rotation is negated so the compass turns opposite to the camera and keeps pointing
        // the same way on screen.
        val bitmapRotate = -1f * content.camera().rotation
        val compassBitmap = IconCache.compassBitmap()
        matrix.reset()
        // preRotate followed by preTranslate means the translation is applied to the bitmap first.
        // The bitmap is centred in the view, then rotated about the view centre.
        matrix.preRotate(AngleUtils.toDegrees(bitmapRotate), width.toFloat() / 2, height.toFloat() / 2)
        matrix.preTranslate((width - compassBitmap.width).toFloat() / 2, (height - compassBitmap.height).toFloat() / 2)
        if (content.isCompassActive()) {
            c.drawBitmap(IconCache.compassBitmap(), matrix, bitmapPaint)
        } else {
            c.drawBitmap(IconCache.compassBitmap(), matrix, tintPaint)
        }
        if (DisplayPrefs.prefs.showCompassDegrees().resolveValue()) {
            textPaint.textSize = read(14f)
            labelPaint.textSize = read(14f)
            // The baseline sits far enough above the bottom edge that descenders clear it by 4
            // scaled units.
            val y = height - textPaint.descent() - read(4f)
            // Negating again recovers the camera rotation, so the label shows the map's heading
            // rather than the bitmap's turn.
            val degrees = TimeParser.normalize(-bitmapRotate.toDouble(), true, true)
            // Both paints draw the same string at the same point. labelPaint goes first, so
            // textPaint is layered on top of it.
            c.drawText(DisplayFormatter.angleFormatter().format(degrees, true), width.toFloat() / 2, y, labelPaint)
            c.drawText(DisplayFormatter.angleFormatter().format(degrees, true), width.toFloat() / 2, y, textPaint)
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
