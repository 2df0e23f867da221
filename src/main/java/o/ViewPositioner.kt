package o

import android.view.View

/**
 * Lays out a child view at given left, top, right, bottom coordinates.
 */
interface ViewPositioner {

    /**
     * Layout view at the appropriate position.
     * @param v view to position
     * @param l left coordinate
     * @param t top coordinate
     * @param r right coordinate
     * @param b bottom coordinate
     */
    fun position(v: View, l: Int, t: Int, r: Int, b: Int)
}
