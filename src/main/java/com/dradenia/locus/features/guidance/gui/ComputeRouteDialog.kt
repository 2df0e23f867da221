/*
 * Dialog fragment that lets the user pick a route source and then either posts a route compute
 * request or re-selects the guidance route profile. Its settings travel in the Bundle built by
 * show(), which onCreate reads. createDialog2 inflates the layout, wires a DirectionsView with a
 * listener and preselects a source, and onStart adds the source-changed listener. A changed
 * selection goes to applyMode, which acts by mode and then dismisses. Source events go to
 * updateViews, which shows or hides the nav hints checkbox and clears or animates the hint view.
 */
package com.dradenia.locus.features.guidance.gui

import o.setVisible
import o.FabHelper

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R

import o.HostActivity as ActivityHost
import o.ViewAnimations.Type as AnimType
import common.CustomDialog as CoreDialog
import common.CustomDialog.Size as DisplaySize
import o.DirectionsView
import o.HintView
import o.AppSettings
import o.AppContext
import o.RouteEvents
import o.RouteProfiles
import o.RouteSource
import app.ViewUtils
import org.greenrobot.eventbus.EventBus

class ComputeRouteDialog : DialogFragmentEx() {

    /**
     * Echoed back unchanged in the ComputeRequest posted by applyMode.
     */
    private var requestCode = 0
    /**
     * Stays null when there are no arguments. In that case applyMode only dismisses and
     * onSourceChanged hides the checkbox.
     */
    private var mode: ComputeMode? = null
    private var computeType = 0

    private lateinit var directionsView: DirectionsView
    private lateinit var chbIncludeNavHints: CheckBox
    private lateinit var hintView: HintView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Default compute type when no arguments exist, matching the fallback used when the key is
        // missing.
        computeType = 6

        arguments?.let { args ->
            requestCode = args.getInt("requestCode")
            // show() stores the mode as an enum ordinal, so a missing key gives 0, which is
            // ROUTE_PLANNER.
            mode = ComputeMode.values()[args.getInt("mode", 0)]
            computeType = args.getInt("computeType", 6)
        }
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(activity, R.layout.compute_route_dialog, null)
        val builder = CoreDialog.Builder(requireActivity(), true).apply {
            setTitle(arguments?.getCharSequence("title"), R.drawable.ic_directions)
            setView(view, false)
        }

        chbIncludeNavHints = view.findViewById(R.id.checkbox_include_nav_hints)
        hintView = view.findViewById(R.id.colored_hint_view_compute_route)

        // init directions view
        directionsView = DirectionsView(
            view,
            computeType,
            object : DirectionsView.Listener {

                // False until the first onSelected call, so the first updateViews runs without
                // animation and later ones use ALPHA.
                private var mIsSourceSelected = false
                override fun onSelectionChanged(source: RouteSource, lockedSources: Int) {
                    applyMode(source, lockedSources)
                }

                override fun onSelected(source: RouteSource, lockedSources: Int) {
                    updateViews(source, lockedSources, mIsSourceSelected)
                    mIsSourceSelected = true
                }
            }
        )
        arguments?.let {
            if (it.getBoolean("allowNoCompute")) {
                directionsView.setNoComputeAllowed(true)
            }
        }
        directionsView.setIcon(R.drawable.ic_ok)
        directionsView.setVisible(true)

        // if source is defined, set it
        arguments?.let {
            // -1 means no preset source; only values of zero or more are passed to selectSource.
            val source = it.getInt("computeSource", -1)
            if (source >= 0) {
                directionsView.selectSource(source)
            }
        }

        return builder.create(DisplaySize.MAX_W)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releases the DirectionsView created in createDialog2 whenever the dialog closes.
        directionsView.release()
    }

    /**
     * Handle change of the selected route source.
     *
     * @param source   selected source or null
     */
    private fun onSourceChanged(source: RouteSource?) {
        // The nav hints checkbox only applies to route planning, so any other mode or a null
        // source hides it.
        if (source == null || mode !== ComputeMode.ROUTE_PLANNER) {
            FabHelper.hide(chbIncludeNavHints)
        } else {
            // Restores the last choice that applyMode saved, defaulting to checked.
            chbIncludeNavHints.isChecked = AppSettings.get()
                .getBoolean("KEY_B_NAVIGATE_COMPUTE_INSTRUCTIONS", true)
            // computeType is passed as lockedSources, with selected false, so this update is not
            // animated.
            updateViews(source, computeType, false)
        }
    }

    private fun updateViews(source: RouteSource, lockedSources: Int, selected: Boolean) {
        val animType = if (selected) {
            AnimType.ALPHA
        } else {
            null
        }
        // nav hint check box
        source.ids.let {
            // The checkbox is shown only if the source's id array contains lockedSources; a null
            // array hides it. For example, ids [2, 5] with lockedSources 5 show it.
            if (it?.let { list: IntArray ->
                    list.contains(lockedSources)
                } == true) {
                ViewUtils.setVisibility(chbIncludeNavHints, View.VISIBLE, animType)
            } else {
                ViewUtils.setVisibility(chbIncludeNavHints, View.GONE, animType)
            }
        }

        // hint view
        if (lockedSources == 100) {
            hintView.clear()
        } else {
            ViewUtils.animate(hintView, AnimType.ALPHA)
        }
    }

    private fun applyMode(source: RouteSource, lockedSources: Int) {
        when (mode) {
            ComputeMode.ROUTE_PLANNER -> {
                // Saved before posting so the next planner session restores the same checkbox
                // state.
                AppSettings.get().putBoolean(
                    "KEY_B_NAVIGATE_COMPUTE_INSTRUCTIONS",
                    chbIncludeNavHints.isChecked
                )
                EventBus.getDefault().post(
                    RouteEvents.ComputeRequest(
                        requestCode, source, directionsView.selected,
                        chbIncludeNavHints.isChecked
                    )
                )
            }
            ComputeMode.RECALCULATE -> {
                AppContext.getGuidingContent().guide().let {
                    // Selects the route profile given by lockedSources on the current guidance.
                    RouteProfiles.select(it, lockedSources)
                }
                // Requires the hosting activity to be an ActivityHost.
                NavigationMenuDialog.refresh((activity as ActivityHost?)!!)
            }
            null -> {
            }
        }

        // dismiss this dialog
        dismiss()
    }

    /**
     * Override start to add directions view listener.
     */
    override fun onStart() {
        super.onStart()
        // Registered here, after createDialog2 has created directionsView, since onStart runs
        // after the dialog is built.
        directionsView.setOnSourceChangedListener { source: RouteSource? ->
            onSourceChanged(source)
        }
    }

    enum class ComputeMode {
        ROUTE_PLANNER, RECALCULATE
    }

    companion object {
        /**
         * Show dialog.
         *
         * @param act            parent activity
         * @param requestCode    request code passed with the compute request
         * @param mode           mode for computing
         * @param title          title of dialog
         * @param computeSource  source that should be computed
         * @param computeType    type of compute request
         * @param allowNoCompute if user can disable compute
         */
        fun show(
            act: ActivityHost, requestCode: Int,
            mode: ComputeMode, title: CharSequence, computeSource: Int,
            computeType: Int, allowNoCompute: Boolean
        ) {
            val dialog = ComputeRouteDialog()
            // create arguments
            val args = Bundle().apply {
                putInt("requestCode", requestCode)
                // Stored as an ordinal to match the index lookup in onCreate, so enum order must
                // not change.
                putInt("mode", mode.ordinal)
                putCharSequence("title", title)
                putInt("computeSource", computeSource)
                putInt("computeType", computeType)
                putBoolean("allowNoCompute", allowNoCompute)
            }
            dialog.arguments = args
            // The fixed tag identifies this dialog for the host's showDialog.
            act.showDialog(dialog, "DIALOG_TAG_COMPUTE_ROUTE_TYPE")
        }
    }
}
