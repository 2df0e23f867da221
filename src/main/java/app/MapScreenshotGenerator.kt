package app

import android.graphics.Bitmap
import android.graphics.Canvas
import o.AppDirectories
import o.AppContext
import o.MapDataCanvasView
import java.io.File
import java.io.FileOutputStream

/**
 * Screenshot of the map as it is shown.
 */
object MapScreenshotGenerator {

    /**
     * Draws the map content at the size of the map view into a PNG file in the temporary folder
     * ([autoFocus]: the map is not moved first; only `false` is asked for).
     *
     * @return the file, or null when the map has no size yet or the file can't be written
     */
    fun createScreenshot(autoFocus: Boolean): File? {
        val mc = AppContext.mapContent()
        val width = mc.viewWidth
        val height = mc.viewHeight
        if (width <= 0 || height <= 0) {
            Logger4.e(null, "MapScreenshotGenerator", "createScreenshot($autoFocus), map has no size")
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mc.draw(MapDataCanvasView.Mode.ALL, width, height, Canvas(bitmap))
        return try {
            val file = File(AppDirectories.getDirectory(AppDirectories.Type.TEMP), "screenshot.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            Logger4.e(e, "MapScreenshotGenerator", "createScreenshot($autoFocus)")
            null
        }
    }
}
