/*
 * Defines what a drawer must do: draw points, fill paths, and fill paths with holes, each with an
 * untyped style.
 */
package o

import android.graphics.Canvas
import android.graphics.Path

interface CanvasDrawer {
    fun drawPoint(canvas: Canvas, x: Float, y: Float, style: Any?)
    fun drawPathWithHoles(canvas: Canvas, path: Path, holes: List<Path>?, style: Any?)
    fun fillPath(canvas: Canvas, path: Path, style: Any?)
}
