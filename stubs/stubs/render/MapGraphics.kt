/*
 * Stand-in for the graphics of the vector map renderer (the Android graphic factory a render
 * theme is loaded with, and the display model of the map view): the renderer exists nowhere (see
 * TileRenderer). Its graphic factory only keeps what a render theme sets while it is read
 * (colours, and the colour, width and style of each paint), so a theme loads with its style
 * menu; it makes no bitmap, canvas, path or text, and nothing is drawn with it.
 */
package stubs.render

import java.io.InputStream
import org.mapsforge.core.graphics.Align
import org.mapsforge.core.graphics.Bitmap
import org.mapsforge.core.graphics.Cap
import org.mapsforge.core.graphics.Color
import org.mapsforge.core.graphics.Display
import org.mapsforge.core.graphics.FontFamily
import org.mapsforge.core.graphics.FontStyle
import org.mapsforge.core.graphics.GraphicFactory
import org.mapsforge.core.graphics.Join
import org.mapsforge.core.graphics.Paint
import org.mapsforge.core.graphics.Position
import org.mapsforge.core.graphics.Style
import org.mapsforge.core.mapelements.SymbolContainer
import org.mapsforge.core.model.BoundingBox
import org.mapsforge.core.model.Point
import org.mapsforge.core.model.Rectangle
import org.mapsforge.map.model.DisplayModel

object MapGraphics {

    /** Graphic factory of the renderer: it reads themes, it draws nothing. */
    val graphicFactory: GraphicFactory? = ThemeGraphics

    /** Display model of the map drawn (default scale and tile size). */
    val displayModel: DisplayModel = DisplayModel()

    private object ThemeGraphics : GraphicFactory {

        override fun createColor(color: Color): Int = when (color) {
            Color.BLACK -> 0xFF000000.toInt()
            Color.BLUE -> 0xFF0000FF.toInt()
            Color.GREEN -> 0xFF00FF00.toInt()
            Color.RED -> 0xFFFF0000.toInt()
            Color.TRANSPARENT -> 0
            Color.WHITE -> 0xFFFFFFFF.toInt()
        }

        override fun createColor(alpha: Int, red: Int, green: Int, blue: Int): Int =
            (alpha shl 24) or (red shl 16) or (green shl 8) or blue

        override fun createPaint(): Paint = ThemePaint()

        override fun createPaint(paint: Paint): Paint = ThemePaint().also {
            it.setColor(paint.color)
            it.setStrokeWidth(paint.strokeWidth)
        }

        private fun none(): Nothing = throw UnsupportedOperationException("no map renderer in this build")

        override fun createBitmap(width: Int, height: Int): Bitmap = none()
        override fun createBitmap(width: Int, height: Int, isTransparent: Boolean): Bitmap = none()
        override fun createCanvas() = none()
        override fun createMatrix() = none()
        override fun createMonoBitmap(width: Int, height: Int, buffer: ByteArray?, padding: Int, area: BoundingBox?, color: Int) = none()
        override fun createPath() = none()
        override fun createPointTextContainer(xy: Point?, horizontalOffset: Double, verticalOffset: Double, display: Display?, priority: Int, text: String?, paintFront: Paint?, paintBack: Paint?, symbolContainer: SymbolContainer?, position: Position?, maxTextWidth: Int) = none()
        override fun createResourceBitmap(inputStream: InputStream?, scaleFactor: Float, width: Int, height: Int, percent: Int, hash: Int) = none()
        override fun createTileBitmap(inputStream: InputStream?, tileSize: Int, isTransparent: Boolean) = none()
        override fun createTileBitmap(tileSize: Int, isTransparent: Boolean) = none()
        override fun platformSpecificSources(relativePathPrefix: String?, src: String?): InputStream = none()
        override fun renderSvg(inputStream: InputStream?, scaleFactor: Float, width: Int, height: Int, percent: Int, hash: Int) = none()
    }

    /** Paint of a theme's render instruction: its colour, width and style, kept as they are set. */
    private class ThemePaint : Paint {
        private var color = 0
        private var width = 0f
        private var style: Style? = null

        override fun getColor(): Int = color
        override fun getStrokeWidth(): Float = width
        override fun getTextBounds(text: String?): Rectangle = Rectangle(0.0, 0.0, 0.0, 0.0)
        override fun getTextHeight(text: String?): Int = 0
        override fun getTextWidth(text: String?): Int = 0
        override fun isTransparent(): Boolean = color ushr 24 == 0
        override fun isComplexStyle(): Boolean = false
        override fun setBitmapShader(bitmap: Bitmap?) {}
        override fun setBitmapShaderShift(origin: Point?) {}
        override fun setColor(color: Color) { this.color = ThemeGraphics.createColor(color) }
        override fun setColor(color: Int) { this.color = color }
        override fun setDashPathEffect(strokeDasharray: FloatArray?) {}
        override fun setStrokeCap(cap: Cap?) {}
        override fun setStrokeJoin(join: Join?) {}
        override fun setStrokeWidth(strokeWidth: Float) { width = strokeWidth }
        override fun setStyle(style: Style?) { this.style = style }
        override fun setTextAlign(align: Align?) {}
        override fun setTextSize(textSize: Float) {}
        override fun setTypeface(fontFamily: FontFamily?, fontStyle: FontStyle?) {}
    }
}
