package com.dradenia.android.library.core.gui.bottomSheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialogFragment
import com.dradenia.android.library.core.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import o.BottomSheetController
import o.BottomSheetSupport
import o.BottomSheetDialogEx
import app.DisplayUtils
import o.ErrorViewFactory
import o.NumberParser
import o.WindowHelper
import app.Logger4

abstract class BottomSheetDialogFragmentEx : AppCompatDialogFragment(), BottomSheetSupport {

    /**
     * Flag that enables collapsing of the sheet when it moves from expanded to collapsed
     * state. By default, this flag is set to `FALSE`.
     */
    open val isCollapseEnabled: Boolean get() = collapseEnabled
    private var collapseEnabled = false

    override lateinit var controller: BottomSheetController

    // theme used by the created dialog
    override fun getTheme(): Int {
        return R.style.Aco_Base_BottomSheet_Dim
    }

    /**
     * This is the default method called when appropriate fragment requires dialog creation.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dia = object : BottomSheetDialogEx(requireContext(), theme) {
            override fun onBackPressed() {
                // While isBackBlocked() returns true, back presses are swallowed before reaching
                // the dialog.
                if (!isBackBlocked()) {
                    super.onBackPressed()
                }
            }
        }
        dia.setOnShowListener {
            // add explicit size for tablet or wide screen
            if (NumberParser.isTablet() || DisplayUtils.isWideScreen()) {
                // The fixed width applies on a tablet or a wide screen, unlike DialogFragment2,
                // which needs both. The height still fills the window.
                dia.window?.setLayout(ErrorViewFactory.WIDTH, ViewGroup.LayoutParams.MATCH_PARENT)
            }

            onSheetShown()
        }

        // inflate proper layout
        val inflater = LayoutInflater.from(requireActivity())
        // The content view must be set before design_bottom_sheet can be found. That view belongs
        // to the Material bottom sheet layout, not to the inflated content.
        dia.setContentView(createContentView(inflater, savedInstanceState))

        // setup behavior
        try {
            // get bottom sheet
            val bottomSheet = dia.findViewById<FrameLayout>(
                    com.google.android.material.R.id.design_bottom_sheet)!!

            // apply all attributes
            val behavior = BottomSheetBehavior.from(bottomSheet)
            controller = BottomSheetController(behavior)

            // set behavior callback
            setStateCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Starting from hidden means the first settle into collapsed does not count as
                // expanded-to-collapsed.
                private var previousState = 5 //BottomSheetBehavior.STATE_HIDDEN

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    Logger4.d("onStateChanged($bottomSheet, $newState)")
                    // Transient states return early and skip the assignment below, so
                    // previousState always holds the last settled state.
                    when (newState) {
                        // transient states do not change previous state
                        BottomSheetBehavior.STATE_DRAGGING,
                        BottomSheetBehavior.STATE_SETTLING,
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> return
                        // collapse() runs only when collapsing is enabled and the sheet came
                        // straight from expanded, ignoring transient states in between.
                        BottomSheetBehavior.STATE_COLLAPSED -> if (isCollapseEnabled && previousState == BottomSheetBehavior.STATE_EXPANDED) {
                            //handle situation when need to collapse current view
                            collapse()
                        }
                        BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                    }
                    previousState = newState
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        } catch (e: Exception) {
            // A failure here is only logged, and creation continues with the window setup and
            // callback.
            Logger4.e(e, "onCreateDialog()")
        }

        // setup window, after content view is set
        dia.window?.let {
            WindowHelper.setup(it)
        }

        onDialogCreated(dia, controller)
        return dia
    }

    /**
     * For special cases, user can block all "onBackPressed" requests that are coming. By default,
     * this value is set to `FALSE` so all requests are passed properly.
     */
    open fun isBackBlocked(): Boolean {
        return false
    }

    /**
     * @return true if this dialog is ready to be expanded
     */
    open fun isExpandable(): Boolean {
        return isAdded && !isRemoving
    }

    /**
     * This method is called when dialog is shown.
     */
    open fun onSheetShown() {
        // empty
    }

    /**
     * Callback that indicates created dialog.
     */
    open fun onDialogCreated(dia: BottomSheetDialogEx, controller: BottomSheetController) {
        // Empty
    }


    /** Hides the soft keyboard of the dialog's window. */
    fun hideKeyboard() {
        dialog?.window?.decorView?.let { o.KeyboardHelper.hideKeyboard(it) }
    }

    abstract fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View
}
