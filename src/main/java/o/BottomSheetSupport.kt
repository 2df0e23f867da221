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
}
