package o

import android.view.View

/**
 * A screen that shows a map selection and supplies the view of one of its points inside the
 * point dialog ([SelectionPointDialog]); the dialog needs it when a segment point is selected.
 */
interface CoordinateSupport {

    /** View of [point] shown in [dialog]. */
    fun createPointView(point: RoutePoint, dialog: SelectionPointDialog): View
}
