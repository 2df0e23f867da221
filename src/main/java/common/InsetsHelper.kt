package common

import android.view.View
import app.Insets

/**
 * Applies the screen insets to views drawn edge-to-edge.
 */
object InsetsHelper {

    /**
     * Pad the view by the insets at the top and the sides, so its content stays clear of the
     * system bars and the display cutout. The bottom is left as it is.
     *
     * @param view view at the top of the screen
     * @param insets current insets
     */
    fun applyInsets(view: View, insets: Insets) {
        view.setPadding(insets.left, insets.top, insets.right, view.paddingBottom)
    }
}
