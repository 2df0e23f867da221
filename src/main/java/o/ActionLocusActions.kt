/*
 * Sets a view's focusable mode and default focus highlight in one call.
 */
package o

import android.view.View

object ActionLocusActions {
    fun applyFocus(view: View, focusable: Int, defaultFocusHighlight: Boolean) {
        view.setFocusable(focusable)
        view.setDefaultFocusHighlightEnabled(defaultFocusHighlight)
    }
}
