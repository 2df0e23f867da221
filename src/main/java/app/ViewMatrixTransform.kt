package app

import android.view.View

/**
 * Works out the matrix that maps a view's local coordinates to its window's coordinates.
 */
interface ViewMatrixTransform {

    /**
     * Writes into fs (a 4x4 matrix, 16 values) the transform from view's coordinates to the
     * window's.
     */
    fun transform(view: View, fs: FloatArray)
}
