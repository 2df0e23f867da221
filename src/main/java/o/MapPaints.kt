package o

import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect

/**
 * Paints of the label of the line to the GPS position ([fill] on its outline [stroke]) in its
 * settings' colours ([MapOverlayPrefs], [LineToGpsColorBgProvider]), and the dash drawn over the
 * course and heading lines ([dashEffect]; those lines' paints are [MapStyles]'). The colours are
 * read on every call.
 */
class MapPaints private constructor() {

    private val textFill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textStroke = Paint(Paint.ANTI_ALIAS_FLAG)
    // background of the text at the map's center: the setting of the line to the GPS position
    private val textBg by lazy { LineToGpsColorBgProvider() }
    private val dash: PathEffect by lazy {
        DashPathEffect(floatArrayOf(`access$300`.read(10.0f), `access$300`.read(6.0f)), 0.0f)
    }

    fun fill(): Paint = text(textFill, Paint.Style.FILL, MapOverlayPrefs.colorSetting().value(), 0.0f)

    fun stroke(): Paint = text(textStroke, Paint.Style.STROKE, textBg.value(), 3.0f)

    fun dashEffect(): PathEffect = dash

    private fun text(paint: Paint, style: Paint.Style, color: Int, width: Float): Paint = paint.apply {
        this.style = style
        this.color = color
        strokeWidth = `access$300`.read(width)
        textSize = `access$300`.read(MapOverlayPrefs.sizeSetting().value.toFloat())
    }

    companion object {
        /** The paints all map objects share. */
        @JvmStatic
        val shared = MapPaints()
    }
}

