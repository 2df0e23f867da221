package o

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Control of a bottom sheet: its [behavior] (state, peek height, callbacks).
 */
class BottomSheetController(val behavior: BottomSheetBehavior<*>) {
    val sheetBehavior: BottomSheetBehavior<*> get() = behavior
}
