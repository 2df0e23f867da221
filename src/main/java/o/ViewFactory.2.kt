package o

import android.view.View

/**
 * Builds the view shown for one selection point inside the given point dialog.
 */
interface ViewFactory {

    /**
     * Create view for given [SelectionPoint]
     */
    fun createView(point: SelectionPoint, currentDialog: SelectionPointDialog) : View
}
