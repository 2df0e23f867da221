package o

import android.graphics.Matrix
import kotlin.math.max

/**
 * Draw all entries of given series into the canvas.
 */
fun draw(
    series: Series,
    canvas: RenderCanvas,
    painter: Painter,
    heightScale: Float,
    style: RenderStyle,
    environment: RenderListener,
    config: RenderParams,
    color: Int
) {
    // begin and end are paired on every path, including the early return.
    canvas.begin()

    // check series size
    if (series.entries.size <= 1) {
        // With zero or one entry no shared gradient is built, and the painter is used as given.
        drawEach(series, canvas, painter, heightScale, style, environment, config, color)
        canvas.end()
        return
    }

    // get rendering base
    when (painter) {
        is PlainPainter -> {
            drawEach(series, canvas, painter, heightScale, style, environment, config, color)
        }
        is ShaderPainter -> {
            // get global gradient dimensions
            var maxWidth = 0f
            // Shape widths are summed and shape heights are maxed. For example, widths 10 and 20
            // with heights 5 and 8 give sumHeight 30 and maxWidth 8.
            var sumHeight = 0f
            series.entries.forEach {
                sumHeight += it.shape.width
                maxWidth = max(maxWidth, it.shape.height)
            }

            // create gradient map data
            val shader = painter.createShader(
                ShaderFactory.createLinear(maxWidth, sumHeight)
            )
            val matrix = Matrix()

            shader.getLocalMatrix(matrix)
            series.entries.forEach {
                it.shape.draw(
                    canvas,
                    painterOf(shader),
                    heightScale,
                    style,
                    environment,
                    config,
                    color
                )
                // postTranslate accumulates the translation, so the shader offset is always
                // minus the total width of the entries drawn so far.
                canvas.translate(0f, it.shape.width)
                matrix.postTranslate(0f, -it.shape.width)
                shader.setLocalMatrix(matrix)
            }
        }
    }

    // finish drawing
    canvas.end()
}

/**
 * This does not call begin or end; callers wrap it.
 */
private fun drawEach(
    series: Series,
    canvas: RenderCanvas,
    painter: Painter,
    heightScale: Float,
    style: RenderStyle,
    environment: RenderListener,
    config: RenderParams,
    color: Int
) {
    series.entries.forEach {
        it.shape.draw(canvas, painter, heightScale, style, environment, config, color)
        // Each entry is drawn below the previous one, offset by its shape width.
        canvas.translate(0f, it.shape.width)
    }
}
