package com.dradenia.locus.maps.sources.styles.gui

import common.CustomDialog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.AnimationUtils
import o.ErrorLogger
import core.LayerOption
import o.LoadingSwitcher

import core.MapContentBase
import core.MapLayer
import core.StyleManager
import core.ToolbarEx
import core.ViewFactory
import app.Logger4

/**
 * Dialog fragment listing the options of the map layer given by the "index" argument as
 * checkboxes; at least one option is kept checked.
 */
internal class OnlineMapLayersView : DialogFragmentEx() {

    /**
     * Main toolbar
     */
    private lateinit var toolbar: ToolbarEx

    /**
     * Loading switcher, allowing to switch between real content and loading state
     */
    private lateinit var loadingSwitcher: LoadingSwitcher

    /**
     * Container for the content of the fragment
     */
    private lateinit var contentLayout: FrameLayout

    /**
     * Currently processed layer
     */
    private var layer: MapLayer? = null

    /**
     * Builds the same content as onCreateView, so the screen works both as a dialog and as an
     * embedded fragment.
     */
    override fun onCreateDialog(savedState: Bundle?): Dialog {
        val dialogBuilder = CustomDialog.Builder(activity, true)
        val inflater = LayoutInflater.from(context)
        dialogBuilder.setView(createContentView(inflater, null), true)
        return dialogBuilder.create(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createContentView(inflater, container)
    }

    private fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        // prepare GUI
        val rootView = inflater.inflate(R.layout.base_screen_frame_layout, container, false)
        // prepare toolbar
        toolbar = ToolbarEx(context!!, rootView).apply {
            setNavigationIcon(R.drawable.ic_arrow_complex_left, View.OnClickListener {
                activity?.onBackPressed()
            })
        }
        // prepare loading content
        loadingSwitcher = LoadingSwitcher(rootView, R.id.frame_layout)
        contentLayout = rootView.findViewById(R.id.frame_layout)

        // process layer
        try {
            // A missing "index" argument becomes -1; any exception from the lookup is swallowed
            // and leaves the layer null.
            val index = arguments?.getInt("index") ?: -1
            layer = MapContentBase.getInstance().getLayer(index)
        } catch (t: Exception) {
        }

        // check validity of layer
        layer?.run {
            (StyleManager.layerItem(this) as? StyleManager.LayerItem)?.let {
                showLayer(it)
                // Early return: only a layer that resolves to a StyleManager.LayerItem reaches
                // showLayer, all others fall through to closing the screen.
                return rootView
            }
        }

        // no valid layer to process - we should not be here, go back
        Logger4.d("onCreateView(), no valid layer defined")
        // The screen is closed, but a view must still be returned to the caller.
        activity?.onBackPressed()
        return rootView
    }

    /**
     * Show layer on screen
     */
    private fun showLayer(layer: StyleManager.LayerItem) {
        // show toolbar
        toolbar.title = layer.title
        // show content
        AnimationUtils.animate(contentLayout, false)
        contentLayout.addView(createCheckboxes(layer.options))
        loadingSwitcher.show()
    }

    /**
     * Create checkboxes for map layers.
     * @param items layer items to show
     */
    private fun createCheckboxes(items: List<LayerOption>): View {
        return ViewFactory.createLinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            for (item in items) {
                // Inflated without a parent; layout params come from the LinearLayout when the
                // checkbox is added.
                val cb: CheckBox = View.inflate(this@OnlineMapLayersView.context, R.layout.view_simple_checkbox, null) as CheckBox
                cb.text = item.name
                cb.isChecked = item.checked
                cb.isEnabled = item.enabled
                cb.tag = item
                // The new state is written to the option first, so hasAnyChecked sees the current
                // state of every box.
                cb.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean ->
                    item.checked = isChecked
                    if (!hasAnyChecked(this)) {
                        // Unchecking the last checked box is reverted here; this re-fires the
                        // listener with isChecked true.
                        button.isChecked = true
                        item.checked = true
                        return@setOnCheckedChangeListener
                    }
                    requestUpdate()
                }
                addView(cb)
            }
        }
    }

    /**
     * Check if at least one checkbox in the layout is checked, otherwise notify the user.
     */
    private fun hasAnyChecked(layout: LinearLayout): Boolean {
        var valid = false
        for (i in 0 until layout.childCount) {
            // The cast holds because createCheckboxes adds only CheckBox children to this layout.
            val cb = layout.getChildAt(i) as CheckBox
            if (cb.isChecked) {
                valid = true
                break
            }
        }
        if (!valid) {
            // Checking also shows the message, so every caller that gets false has already
            // informed the user.
            ErrorLogger.showMessage(R.string.select_at_least_one_object)
            return false
        }
        return true
    }


    // RUNNABLES AND OTHER

    /**
     * Refresh handler
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Schedule delayed refresh of the map content
     */
    private fun requestUpdate() {
        // Each change restarts the 500 ms timer, so toggling three boxes within 500 ms gives a
        // single refresh and save, 500 ms after the last toggle.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 500)
    }

    /**
     * Refreshes and saves the map content.
     */
    private val refreshRunnable = Runnable {
        // refresh selected layers
        MapContentBase.getInstance().refresh()
        // Runs on the main looper's thread after the refresh, so the saved state includes the
        // latest toggles.
        MapContentBase.getInstance().save()
    }
}
