package o

import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Resets a container before its content is laid out again (see [DragButtonPanel]).
 */
class LayoutStyles private constructor() {

    /**
     * Remove all views of [layout]; [keepPadding] false also clears its padding.
     */
    fun apply(layout: ViewGroup, keepPadding: Boolean) {
        layout.removeAllViews()
        if (!keepPadding && layout !is LinearLayout) {
            layout.setPadding(0, 0, 0, 0)
        }
    }

    companion object {
        @JvmField
        val instance = LayoutStyles()
    }
}
