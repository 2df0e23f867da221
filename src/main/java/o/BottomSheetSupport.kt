package o

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A screen shown as a bottom sheet: the [controller] of its sheet and the hooks of its states.
 */
interface BottomSheetSupport {

    /** Controller of the sheet. */
    var controller: BottomSheetController

    /** Follow the states of the sheet with [callback]. */
    fun setStateCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        controller.behavior.addBottomSheetCallback(callback)
    }

    /** The sheet went from expanded to collapsed, while collapsing is enabled. */
    fun collapse() {}

    /** Whether the sheet opens at its full height (see [setupContent]). */
    val showFullHeight: Boolean get() = false
}

/** Opens the sheet at its full height, when [BottomSheetSupport.showFullHeight] is set. */
fun BottomSheetSupport.setupContent() {
    if (showFullHeight) {
        controller.behavior.skipCollapsed = true
        controller.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
