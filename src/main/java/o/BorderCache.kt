package o

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope

/**
 * Represents a data class holding cached values for border information.
 * Holds references to various data such as image, borderPath, etc.
 */
internal data class BorderCache(
    var imageBitmap: ImageBitmap? = null,
    var canvas: Canvas? = null,
    var canvasDrawScope: CanvasDrawScope? = null,
    private var borderPath: Path? = null
) {
    /**
     * The path is created on first request and then reused by later calls.
     */
    fun obtainBorderPath(): Path =
        borderPath ?: Path().also { borderPath = it }
}
