/*
 * Creates a PathMeasureContract by wrapping a new PathMeasure in PaintAdapter.PathMeasureHolder.
 */
package common

import android.graphics.PathMeasure

object PathMeasureFactory {
    @JvmStatic
    fun newPathMeasure(): PathMeasureContract {
        return  PaintAdapter.PathMeasureHolder(PathMeasure())
    }
}
