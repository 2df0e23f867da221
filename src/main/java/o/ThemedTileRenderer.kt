/*
 * Renders map tiles with the theme and theme version held by the preferences' theme manager,
 * choosing theme parameters by the request's tile index. It reports itself not ready until the
 * manager has a theme version. Each tile is drawn into a bitmap taken from BitmapPool at the
 * request's width and height, and each rendered tile is counted in the session statistics.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import java.io.IOException
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import org.mapsforge.map.rendertheme.XmlRenderTheme as RenderTheme

class ThemedTileRenderer(file: MapFileV3) : TileRenderer(file, themeOf(), PrefsRegistry.instance.themeManager().themeVersion) {

    override fun isReady(): Boolean {
        return PrefsRegistry.instance.themeManager().themeVersion != null
    }

    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    override fun prepareTileRenderer(
        map: MapFile,
        layout: LayoutConfig,
        request: TileImageRequest
    ): MapFile.RenderJob? {
        val alpha = request.tileOptions().hasAlpha()
        val themeParams = PrefsRegistry.instance.themeManager().themeFor(request.tileOptions().tileIndex)
        val options = TileRenderer.renderOptions()
        val params = RenderParams(layout, themeParams, options)
        return map.prepareRender(
            params,
            BitmapPool.obtain(request.width, request.height),
            object : RenderListener {
                override fun onCanvasReady(canvas: Canvas, i: Int, j: Int) {
                }

                override fun onPathDrawn(canvas: Canvas, path: Path, i: Int, j: Int) {
                }

                override fun onTileRendered(bitmap: Bitmap) {
                    SessionStatsBuffer.addParameter("map_v3_tile_rendered", 1L)
                }

                override fun isDebug(): Boolean {
                    return false
                }

                override fun useAlpha(): Boolean {
                    return alpha
                }

                // Skipping applies only when j is 0 or 1, and then only to opaque tiles; for
                // example j = 1 on a tile with alpha is not skipped, and j = 2 never is.
                override fun shouldSkip(i: Int, j: Int): Boolean {
                    if (j != 0 && j != 1) {
                        return false
                    }
                    return !alpha
                }
            }
        )
    }

    companion object {
        /**
         * The base constructor's theme is the owner of the manager's job parameters for the app's
         * map content.
         */
        private fun themeOf(): RenderTheme {
            val manager = PrefsRegistry.instance.themeManager()
            val content = AppContext.mapContent()
            return manager.jobParameters(content).owner
        }
    }
}
