package o

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region

/**
 * Responsible for drawing contents into a canvas with [ClipData] attached
 * as data.
 */
class ClipPainter(
        private var clipData: ClipData,
        ) : Painter {
    private var clipLayer: ClipLayer? = null
    private var outlineLayer: OutlineLayer? = null

    /**
     * Set new [ClipData] instance.
     */
    fun setClipData(data: ClipData) {
        clipData = data
    }

    /**
     * Create or update layers from the current [ClipData].
     */
    override fun paint() {
        // Layers are created on the first paint and only updated after that. Before any paint,
        // draw renders nothing.
        if (outlineLayer != null) {
            outlineLayer?.update(clipData.outline)
        } else {
            outlineLayer = OutlineLayer(clipData.outline)
        }
        if (clipLayer != null) {
            clipLayer?.update(clipData.clip)
        } else {
            clipLayer = ClipLayer(clipData.clip)
        }
        // The fill is applied on every paint, to new and existing clip layers alike.
        clipLayer?.updateFill(clipData.fill)
    }

    /**
     * Draw the outline layer clipped to [path] without the continuation paths,
     * then draw the clip layer for each continuation path and for [path].
     */
    fun draw(canvas: Canvas, path: Path, continuationPaths: List<Path>?) {
        canvas.save()
        canvas.clipPath(path)

        // Cuts each continuation path out of the outline region. With invert it uses clipOutPath,
        // otherwise a DIFFERENCE against the current clip.
        if (!continuationPaths.isNullOrEmpty()) {
            continuationPaths.forEach {
                if (ClipConfig.invert) {
                    canvas.clipOutPath(it)
                } else {
                    canvas.clipPath(it, Region.Op.DIFFERENCE)
                }
            }
        }

        outlineLayer?.draw(canvas)

        // Restoring first means the clip layers below are not limited by the outline clip.
        canvas.restore()
        if (!continuationPaths.isNullOrEmpty()) {
            continuationPaths.forEach {
                clipLayer?.draw(canvas, it)
            }
        }

        clipLayer?.draw(canvas, path)
    }
}
