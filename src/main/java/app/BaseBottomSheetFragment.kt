package app

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Abstract class to handle all basic stuff around bottom sheet dialog.
 */
abstract class BaseBottomSheetFragment : BaseDialogFragment(), BottomSheetHost {

    /**
     * Behavior of the bottom sheet.
     */
    override lateinit var sheetBehavior: SheetBehavior

    // flag if sheet should be hidden once it is collapsed from expanded state
    private var hideOnCollapse: Boolean = false

    /**
     * Check if sheet should be hidden once it is collapsed from expanded state.
     */
    open fun isHideOnCollapse(): Boolean {
        return hideOnCollapse
    }

    /**
     * Main inflate method called when the dialog is created. Returned view
     * is set as content of the dialog.
     */
    abstract fun createContentView(inflater: LayoutInflater,
            savedInstanceState: Bundle?): View

    /**
     * Get theme for whole bottom sheet.
     */
    override fun getTheme(): Int {
        return com.dradenia.android.library.core.R.style.Aco_Base_BottomSheet_Dim
    }

    /**
     * Prepare dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // create a new dialog
        val dialog = object : AppBottomSheetDialog(
                getDialogContext(), getTheme()) {
            override fun onBackPressed() {
                // handle canceled state
                if (!this@BaseBottomSheetFragment.handleBackPressed()) {
                    // A true result from handleBackPressed() consumes the back press, so the
                    // default cancel never runs.
                    super.onBackPressed()
                }
            }
        }.apply {
            // The width is forced only on show, and only in landscape or tablet mode; the height
            // stays MATCH_PARENT.
            setOnShowListener {
                // automatically handle case where we have landscape mode
                // or tablet mode
                if (DisplayMode.isLandscape() || ScreenMetrics.isTablet()) {
                    // force width behavior
                    window?.setLayout(SheetDimens.dialogWidth, MATCH_PARENT)
                }

                // call ready method
                onDialogReady()
            }
        }

        // inflate main content
        val inflater = LayoutInflater.from(getLayoutContext())
        val view = createContentView(inflater, savedInstanceState)
        // The content must be set before the sheet lookup below runs.
        dialog.setContentView(view)

        // initialize state
        try {
            // Any failure in this block is only logged, which leaves sheetBehavior uninitialized
            // when it is read for onDialogCreated().
            val sheet =
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
            sheetBehavior = SheetBehavior(
                BottomSheetBehavior.from(sheet as FrameLayout))
            addSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {

                    // Starting from HIDDEN means the first COLLAPSED state never hides the sheet.
                    private var lastState =
                        BottomSheetBehavior.STATE_HIDDEN

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                // if bottom sheet is dismissed
                                dismissDialog()
                            }

                            // These return early without updating lastState, so a drag from
                            // EXPANDED that ends in COLLAPSED still counts as collapsing from
                            // expanded.
                            BottomSheetBehavior.STATE_DRAGGING,
                            BottomSheetBehavior.STATE_SETTLING -> {
                                // ignore
                                return
                            }

                            BottomSheetBehavior.STATE_EXPANDED -> {
                            }

                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                // hide sheet collapsed from expanded state, if requested
                                if (isHideOnCollapse() &&
                                    lastState == BottomSheetBehavior.STATE_EXPANDED) {
                                    hide()
                                }
                            }

                            // HALF_EXPANDED also keeps the previous lastState, so EXPANDED, then
                            // HALF_EXPANDED, then COLLAPSED still hides the sheet.
                            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                                return
                            }
                        }

                        lastState = newState
                    }
                })
        } catch (e: Exception) {
            val config = LogCategory.default
            // The exception is logged only when the configured level priority is at most ERROR.
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(config, null), "onCreateDialog()")
            }
        }

        // set style of the dialog window
        dialog.window?.let {
            WindowStyler.applyStyle(it)
        }

        // notify about created dialog
        onDialogCreated(dialog, sheetBehavior)

        return dialog
    }

    /**
     * Check if state of the sheet may be changed.
     */
    open fun canChangeState(): Boolean {
        // Sheet state changes are allowed only while attached and before the fragment state is
        // saved.
        return isAttached() && !isStateSaved()
    }

    /**
     * Called once the dialog is shown.
     */
    open fun onDialogReady() {}


    /**
     * Check if back press is handled by the sheet itself.
     *
     * @return `true` to block default handling of the back press
     */
    open fun handleBackPressed(): Boolean {
        return false
    }

    /**
     * Called once the dialog and behavior of its sheet are prepared.
     */
    open fun onDialogCreated(dialog: AppBottomSheetDialog, behavior: SheetBehavior) {}

}
