/*
 * Resets fs, then recurses up to the topmost view and, on the way back down, composes each view's
 * scroll, position and own matrix into fs, giving a view-to-window transform. The matrix array is
 * scratch space that translate and postMatrix overwrite, so one instance should not serve two
 * transforms at once.
 */
package app

import android.graphics.Matrix
import android.view.View

class ViewToWindowMatrixTransform(private val matrix: FloatArray) : ViewMatrixTransform {
    private val location = IntArray(2)

    override fun transform(view: View, fs: FloatArray) {
        fs.init()
        applyViewTransform(view, fs)
    }

    // walks up to the root first, so parent transforms are applied before the view's own
    private fun applyViewTransform(view: View, fs: FloatArray) {
        val parent = view.parent
        if (parent is View) {
            applyViewTransform(parent, fs)

            fs.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            fs.translate(view.left.toFloat(), view.top.toFloat())
        } else {
            // The topmost view has no parent view to offset against, so its window location is
            // used.
            view.getLocationInWindow(location)
            fs.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
            fs.translate(location[0].toFloat(), location[1].toFloat())
        }

        val matrix = view.matrix
        if (!matrix.isIdentity) {
            fs.postMatrix(matrix)
        }
    }

    private fun FloatArray.postMatrix(matrix: Matrix) {
        this@ViewToWindowMatrixTransform.matrix.setFrom(matrix)
        multiply(this@ViewToWindowMatrixTransform.matrix)
    }

    private fun FloatArray.translate(x: Float, y: Float) {
        preTranslate(x, y, this@ViewToWindowMatrixTransform.matrix)
    }
}
