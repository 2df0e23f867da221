package o

import android.content.Context
import android.graphics.Canvas
import android.view.View

/**
 * Basic canvas view for drawing [MapContent].
 */
class MapDataCanvasView(context: Context, private val mapContent: MapContent, private val mode: Mode) : View(context) {

    enum class Mode { ALL, ONLY_MAP, ONLY_DATA }

    init {
        when (mode) {
            Mode.ONLY_MAP -> ViewHelper.setMapOnly(this)
            else -> ViewHelper.setDefault(this)
        }
        // ONLY_DATA keeps no background, so whatever lies beneath this view shows through.
        if (mode != Mode.ONLY_DATA) {
            setBackgroundColor(ThemeColors.backgroundColor())
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The current view size is passed on every draw.
        mapContent.draw(mode, width, height, canvas)
    }

    /** The map content takes the view's size (it is ready for a map once it has one). */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != mapContent.viewWidth || h != mapContent.viewHeight) mapContent.setViewSize(w, h)
    }

    /** Draws the map again whenever its content changes (a tile loaded, the map moved). */
    private val redrawOnChange = MapContent.Listener { postInvalidate() }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mapContent.addListener(redrawOnChange)
    }

    override fun onDetachedFromWindow() {
        mapContent.removeListener(redrawOnChange)
        super.onDetachedFromWindow()
    }
}
