package o

/**
 * Represents a data class holding cached values for border information.
 * Holds references to various data such as image, borderPath, etc.
 */
internal data class BorderCache(
    var imageBitmap: CacheBitmap? = null,
    var canvas: DrawCanvas? = null,
    var canvasDrawScope: CanvasScope? = null,
    private var borderPath: DrawPath? = null
) {
    /**
     * The path is created on first request and then reused by later calls.
     */
    fun obtainBorderPath(): DrawPath =
        borderPath ?: PathFactory.createPath().also { borderPath = it }
}
