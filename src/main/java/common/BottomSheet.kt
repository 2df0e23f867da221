package common

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Bottom sheet of the GIS main screen, a view with [BottomSheetBehavior] in a
 * [CoordinatorLayout].
 *
 * @param activity activity of the sheet
 * @param sheetView view of the sheet
 */
class BottomSheet(private val activity: Activity, private val sheetView: ViewGroup) {

    // behavior of the sheet, if the layout gives one
    @Suppress("UNCHECKED_CAST")
    private val behavior: BottomSheetBehavior<View>?
        get() = (sheetView.layoutParams as? CoordinatorLayout.LayoutParams)
                ?.behavior as? BottomSheetBehavior<View>

    /**
     * The user may not drag the sheet.
     */
    var isLocked: Boolean = false
        set(value) {
            field = value
            behavior?.isDraggable = !value
        }

    /**
     * Apply the mode of the screen to the sheet.
     */
    fun update(mode: GisMode) {
        when (mode) {
            GisMode.DEFAULT -> collapse()
        }
    }

    /**
     * @return `true` if the sheet is expanded
     */
    fun isExpanded(): Boolean = behavior?.state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Collapse the sheet.
     */
    fun collapse() {
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * @return view of the sheet
     */
    fun getSheetView(): View = sheetView

    /**
     * @return `true` if the sheet takes a drag: it is open and not locked
     */
    fun canHandleDrag(): Boolean = !isLocked && isExpanded()
}
