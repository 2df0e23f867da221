package o

import android.graphics.Bitmap
import com.dradenia.locus.core.R
import java.io.File
import java.io.IOException
import app.Logger4
import app.ExifHelper as GeoTagWriter
import app.ImageMetadata as GeoTagInfo

/**
 * Generate screenshot of currently visible map.
 */
internal object MapScreenshotGenerator {

    /**
     * Generate screenshot of map and store it in a temporary file.
     *
     * After call, file with screenshot is returned.
     * @param showLayers layers to put on map (depends on visibility).
     * @param width optional width of map.
     * @param height optional height of map.
     * @param drawScale if map scale should be rendered.
     * @param drawLogo if map logo should be rendered.
     * @return file with created map or NULL.
     */
    fun capture(showLayers: MapDataCanvasView.Mode = MapDataCanvasView.Mode.ALL,
        width: Int = -1, height: Int = -1,
        drawScale: Boolean = true, drawLogo: Boolean = true): File? {

        // Returns null if rendering or saving fails; saving runs only after a bitmap was rendered.
        return renderBitmap(showLayers, width, height, drawScale, drawLogo)
            ?.let { saveBitmap(it) }
    }

    /**
     * Render a bitmap from current map on screen.
     * @param showLayers enabled layers.
     */
    private fun renderBitmap(showLayers: MapDataCanvasView.Mode, width: Int,
        height: Int, drawScale: Boolean, drawLogo: Boolean): Bitmap? {

        val mc = AppContext.mapContent()
        if (!mc.isReady()) {
            Logger4.e(null, TAG, "generateScreenshot(), invalid map content")
            return null
        }

        // get bitmap of map
        var bmMap: Bitmap?
        var drawCounter = 1
        while (true) {
            // An explicit size is used only when both dimensions are positive.
            bmMap = if (width > 0 && height > 0) {
                mc.render(width, height, scale = 1f, mode = showLayers)
            } else {
                mc.render(scale = 1f, mode = showLayers)
            }

            // check result of operation (the tiles are the base map's; with no map shown, none
            // is missing)
            val mlTiles = mc.currentMap()
            // Redraws while tiles are missing, up to 5 draws with a 1 s sleep between them. Each
            // sleep blocks the calling thread. After the fifth draw the result is kept even if
            // tiles are still missing.
            if ((mlTiles?.missingTiles ?: 0) > 0 && drawCounter < 5) {
                Logger4.d("generateScreenshot(), missing `${mlTiles?.missingTiles}` tiles," +
                            " reloading. Num of draw: $drawCounter")

                // wait for a while (tiles to download) and draw again
                Thread.sleep(1000)
                drawCounter++

                continue
            }

            Logger4.d("generateScreenshot(), done in draw `$drawCounter`. Missing `" +
                        "${mlTiles?.missingTiles}` tiles")
            break
        }

        // add info to map
        if (drawScale && bmMap != null) {
            // The scale is drawn first, so the logo ends up on top of it.
            ScaleRenderer().drawOnBitmap(bmMap, mc.scale().value())
        }
        if (drawLogo && bmMap != null) {
            BitmapTools.drawOver(bmMap, R.drawable.ic_launcher_base)
        }
        return bmMap
    }

    /**
     * Save given bitmap into a file.
     */
    private fun saveBitmap(bm: Bitmap): File? {
        try {
            // The file name is fixed, so every capture reuses the same temp file.
            val fTemp = File(AppDirectories.getDirectory(
                AppDirectories.Type.TEMP), "screenshot.png")
            if (!FileUtils2.createFile(fTemp)) {
                Logger4.e(null, TAG, "saveScreenshot(), unable to create a file")
                return null
            }

            // store map screenshot into a file
            val dataBytes = BitmapTools.toBytes(bm)
            FileUtils2.writeBytes(dataBytes, fTemp)
            // add geotags
            val c = GeoTagInfo()
            c.time = System.currentTimeMillis()
            // The geotag takes the map content's location at save time, not at render time.
            val pos = AppContext.mapContent().getCenter()
            c.latitude = pos.latitude
            c.longitude = pos.longitude

            // everything is done
            GeoTagWriter.writeMetadata(fTemp, c)

            return fTemp
        } catch (e: IOException) {
            Logger4.e(e, "saveScreenshot()")
        }

        return null
    }

    private const val TAG = "MapScreenShotGenerator"
}
