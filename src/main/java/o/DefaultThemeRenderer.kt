package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import java.io.IOException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import org.mapsforge.map.rendertheme.XmlRenderTheme as RenderTheme

/**
 * No theme version is passed in, and isReady is not overridden, so this renderer always counts as
 * ready.
 */
class DefaultThemeRenderer(file: MapFileV3) : TileRenderer(file, defaultTheme, null) {

    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    override fun prepareTileRenderer(
        map: MapFile,
        layout: LayoutConfig,
        request: TileImageRequest
    ): MapFile.RenderJob? {
        val alpha = request.tileOptions().hasAlpha()
        // The version is read from LocalThemeManager on every request, not once at construction.
        val themeParams = ThemeParams(
            defaultTheme,
            LocalThemeManager.instance.currentVersion()
        )
        val options = TileRenderer.renderOptions()
        val params = RenderParams(layout, themeParams, options)
        return map.prepareRender(
            params,
            request.renderParams().scale(),
            object : RenderListener {
                override fun onCanvasReady(canvas: Canvas, i: Int, j: Int) {
                }

                override fun onPathDrawn(canvas: Canvas, path: Path, i: Int, j: Int) {
                }

                override fun onTileRendered(bitmap: Bitmap) {
                }

                override fun isDebug(): Boolean = true

                override fun useAlpha(): Boolean {
                    return alpha
                }

                // Nothing is ever skipped, whether or not alpha is on.
                override fun shouldSkip(i: Int, j: Int): Boolean = false
            }
        )
    }

    companion object {
        /**
         * One theme instance is shared by all instances; loadThemeVersion compares against it to
         * take the default-theme path.
         */
        private var defaultTheme: RenderTheme = RenderThemeFactory.create()

        fun defaultTheme(): RenderTheme {
            return defaultTheme
        }
    }
}

/** The request's options as the renderer reads them: the request itself. */
internal fun TileImageRequest.tileOptions(): TileImageRequest = this

/** The tile is drawn with alpha when its background colour is not opaque. */
internal fun TileImageRequest.hasAlpha(): Boolean = android.graphics.Color.alpha(resolveColor()) < 255

/** The request's drawing parameters (its scale) as the renderer reads them: the request itself. */
private fun TileImageRequest.renderParams(): TileImageRequest = this
