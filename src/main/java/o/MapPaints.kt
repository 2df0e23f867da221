package o

import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect

/**
 * Paints the location overlay draws with: the text at the map's center ([fill] on its outline
 * [stroke]), the course line ([dashFill] on [dashStroke]) and the heading line ([arrowFill] on
 * [arrowStroke]) in their settings' colours ([MapOverlayPrefs], [HardwareButtonPrefs]), and the
 * dash of those lines ([dashEffect]). The colours are read on every call.
 */
class MapPaints private constructor() {

    private val textFill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textStroke = Paint(Paint.ANTI_ALIAS_FLAG)
    private val courseFill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val courseStroke = Paint(Paint.ANTI_ALIAS_FLAG)
    private val headingFill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val headingStroke = Paint(Paint.ANTI_ALIAS_FLAG)
    // background of the text at the map's center: the setting of the line to the GPS position
    private val textBg by lazy { LineToGpsColorBgProvider() }
    private val dash: PathEffect by lazy {
        DashPathEffect(floatArrayOf(`access$300`.read(10.0f), `access$300`.read(6.0f)), 0.0f)
    }

    fun fill(): Paint = text(textFill, Paint.Style.FILL, MapOverlayPrefs.colorSetting().value(), 0.0f)

    fun stroke(): Paint = text(textStroke, Paint.Style.STROKE, textBg.value(), 3.0f)

    fun dashFill(): Paint = line(courseFill, HardwareButtonPrefs.trackColor().value(), 2.0f)

    fun dashStroke(): Paint = line(courseStroke, HardwareButtonPrefs.trackColorAlt().value(), 4.0f)

    fun arrowFill(): Paint = line(headingFill, HardwareButtonPrefs.bottomColorA().value(), 2.0f)

    fun arrowStroke(): Paint = line(headingStroke, HardwareButtonPrefs.bottomColorB().value(), 4.0f)

    fun dashEffect(): PathEffect = dash

    private fun text(paint: Paint, style: Paint.Style, color: Int, width: Float): Paint = paint.apply {
        this.style = style
        this.color = color
        strokeWidth = `access$300`.read(width)
        textSize = `access$300`.read(MapOverlayPrefs.sizeSetting().value.toFloat())
    }

    private fun line(paint: Paint, color: Int, width: Float): Paint = paint.apply {
        style = Paint.Style.STROKE
        this.color = color
        strokeWidth = `access$300`.read(width)
    }

    companion object {
        /** The paints all map objects share. */
        @JvmStatic
        val shared = MapPaints()

        /** The shared paints ([shared]), as the drawing helpers ([RenderUtils]) reach them. */
        @JvmStatic
        val instance: MapPaints
            get() = shared
    }

    /** Fill of the shapes the drawing helpers ([RenderUtils]) draw; they set its colour for each shape. */
    val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    /** Outline of the shapes the drawing helpers ([RenderUtils]) draw; they set its colour for each shape. */
    val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
}
