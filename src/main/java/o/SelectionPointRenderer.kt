package o

import android.graphics.Bitmap
import android.graphics.Canvas
import o.PointPaint as PaintHolder
import o.RoutePoint as SelectionPoint

/**
 * Prepares paints and images for points of a map selection.
 * @param primaryParam map selection instance
 */
class SelectionPointRenderer(primaryParam: MapSelection) {

    /**
     * Link to Selection for which this object renders.
     */
    private val mapSelection: MapSelection = primaryParam

    /**
     * Base size of point paints.
     */
    private var textSize: Float = 0f

    /**
     * Stroke width of point paints.
     */
    private var strokeWidth: Float = 0f

    /**
     * Text size of point paints.
     */
    private var pointRadius: Float = 0f

    /**
     * Paint to render selected points.
     */
    private val pointPaint: PaintHolder

    /**
     * Paint to render the first point.
     */
    private val selectedPaint: PaintHolder

    /**
     * Paint to render the point on the selected index.
     */
    private val fillPaint: PaintHolder

    /**
     * Paint to render points that are not selected.
     */
    private val linePaint: PaintHolder

    /**
     * Return paint for given <code>rp</code> point.
     * @param rp given point instance
     * @return paint for given <code>rp</code> point instance
     */
    fun paintFor(rp: SelectionPoint): PaintHolder {
        // The first selected point gets selectedPaint and the selected point at selectedIndex gets
        // fillPaint. Other selected points get pointPaint, and unselected points get linePaint.
        val ret: PaintHolder
        if (rp.isSelected) {
            val ndx = mapSelection.pointStore.indexOf(rp)
            if (rp.isFirst) {
                ret = selectedPaint
            } else if (mapSelection.selectedIndex == -1
                    || mapSelection.selectedIndex != ndx) {
                ret = pointPaint
            } else {
                ret = fillPaint
            }
        } else {
            ret = linePaint
        }

        // normalize text size
        var textSize = this.textSize
        // Unselected points use three quarters of the base size, e.g. 20 becomes 15.
        if (!rp.isSelected) {
            textSize *= 0.75f
        }
        // The four holders are shared between calls, so every call rewrites size, stroke, text
        // size and text.
        if (ret.size != textSize) {
            ret.size = textSize
        }

        ret.strokeWidth = strokeWidth
        // The holder's textSize receives the value passed to setSizes as pointRadius.
        ret.textSize = pointRadius
        // Clearing the text stops a label from an earlier call staying on the shared holder.
        ret.text = ""

        return ret
    }

    /**
     * Prepare paints with required styling.
     */
    init {

        // prepare internal renders
        pointPaint = if (mapSelection.settings.isRating)
            // Paint kinds follow isRating at construction only; a later change of the setting does
            // not swap them.
            PaintHolder.Factory.numbered()
        else
            PaintHolder.Factory.plain()
        pointPaint.color = SelectionColors.pointColor
        selectedPaint = if (mapSelection.settings.isRating)
            PaintHolder.Factory.selected()
        else
            PaintHolder.Factory.plain()
        selectedPaint.color = SelectionColors.selectedColor
        mapSelection.settings.isRating
        linePaint = PaintHolder.Factory.plain()
        linePaint.color = SelectionColors.lineColor
        fillPaint = if (mapSelection.settings.isRating)
            PaintHolder.Factory.numbered()
        else
            PaintHolder.Factory.plain()
        fillPaint.color = SelectionColors.fillColor
    }

    /**
     * Sets the sizes used by point paints.
     * @param textSize base size of point paints
     * @param strokeWidth stroke width of point paints
     * @param pointRadius text size of point paints
     */
    fun setSizes(textSize: Float, strokeWidth: Float, pointRadius: Float) {
        // All three sizes stay 0 until this is called.
        this.textSize = textSize
        this.strokeWidth = strokeWidth
        this.pointRadius = pointRadius
    }


    /**
     * Render point with given point <code>rp</code> and sequential number (shown when rating
     * is used)
     * @param rp point that should be rendered
     * @param sequentialNumber number used when the point has no own order index
     * @return rendered bitmap instance
     */
    fun renderPoint(rp: SelectionPoint, sequentialNumber: Int): Bitmap {
        val ss = ImageSize.SELECTION_POINT
        val image = Bitmap.createBitmap(
                ss.width, ss.height, Bitmap.Config.ARGB_8888)
        val renderCanvas = Canvas(image)

        // get paint
        val paint = paintFor(rp).copy()

        // set basic size
        paint.size = ss.width.toFloat() / 3.0f

        // check rating
        var orderIndex: Int? = mapSelection.pointStore.orderIndexOf(rp)
        // With rating off, the index is cleared so no number is drawn.
        if (!mapSelection.settings.isRating) {
            orderIndex = null
        }
        if (orderIndex != null) {
            // A negative order index falls back to sequentialNumber. The label is one-based: index
            // 0 shows "1", and sequentialNumber 4 shows "5".
            var rating = sequentialNumber
            if (orderIndex >= 0) {
                rating = orderIndex
            }
            rating++
            paint.text = rating.toString()
        }

        // The label is fixed at 10 dp, replacing the size set by paintFor.
        paint.textSize = ScreenMetrics.dpToPx(10f)
        // The point is drawn at the centre of the bitmap.
        paint.drawOn(renderCanvas,
                ss.width / 2.0f,
                ss.height / 2.0f)

        return image
    }

    /**
     * Icon of the route point [rp] at position [pos] of the route (see [renderPoint]).
     */
    fun renderIcon(rp: SelectionPoint, pos: Int): Bitmap = renderPoint(rp, pos)

    /**
     * Takes the colours of the given styles (guess from the point dialog's call): points that are
     * not selected get the line's colour, selected points the point style's colour, the point at
     * the selected index [textureColor].
     */
    fun setStyles(lineStyle: LineStyle, pointStyle: LineStyle, textureColor: Int) {
        linePaint.color = lineStyle.color
        pointPaint.color = pointStyle.color
        fillPaint.color = textureColor
    }
}
