/*
 * Draws polygon paths on a Canvas. drawPlain strokes a path directly, and drawClipped fills a
 * polygon minus its holes with a solid color through clipping, then strokes every outline.
 */
package o

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region

object PathClipper {

    fun drawPlain(canvas: Canvas, path: Path, paint: Paint, canvasPaint: Paint?) {
        canvas.drawPath(path, paint)
    }

    fun drawClipped(canvas: Canvas, polygon: Path, holes: List<Path>?, stroke: Paint, commonPaint: Paint?) {
        canvas.save()
        canvas.clipPath(polygon)
        if (!holes.isNullOrEmpty()) {
            for (inner in holes) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    canvas.clipOutPath(inner)
                } else {
                    canvas.clipPath(inner, Region.Op.XOR)
                }
            }
        }
        if (commonPaint != null) {
            canvas.drawColor(commonPaint.color)
        }
        // Restoring before stroking stops the polygon and hole clips from cutting away the
        // outlines.
        canvas.restore()
        if (!holes.isNullOrEmpty()) {
            for (inner in holes) {
                canvas.drawPath(inner, stroke)
            }
        }
        canvas.drawPath(polygon, stroke)
    }
}
