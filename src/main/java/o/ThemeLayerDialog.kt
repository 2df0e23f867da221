/*
 * Shows the sublayers of one map style as a list of checkboxes and applies each change to the map
 * after a short delay. The map layer is picked by the "index" argument, and its style result is
 * shown only when it is a StyleExtra. The dialog and the embedded fragment both build the same
 * view. Each checkbox writes its new state to its MapLayerConfig and then calls back into the
 * fragment. The fragment keeps at least one box checked and restarts a 500 ms timer, and when the
 * timer fires the map's media item is cleared and the map is redrawn.
 */
package o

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
import com.dradenia.locus.core.R
import app.Logger4
import common.CustomDialog as AppDialog
import app.ExpandableToolbar as ScreenToolbar

internal class ThemeLayerDialog : BaseDialogFragment() {

    companion object {
        const val DIALOG_ID = 8

        /**
         * Runs only through dismissRunnable. The media item is cleared before the map is
         * refreshed, so the redraw does not show it.
         */
        private fun resetMapContent() {
            MapContent.instance().clearMediaItem()
            MapContent.instance().refreshMap()
        }

        /**
         * The new state is written to the config before the checked boxes are counted. For
         * example, if the user unchecks the only checked box, no box stays checked, so the box and
         * its config are set back to checked. Calling setChecked(true) fires this listener again
         * with z true, and that second pass finds a checked box and schedules the refresh.
         */
        private fun applyToggle(
            v: MapLayerConfig,
            p: ThemeLayerDialog,
            layout: LinearLayout,
            button: CompoundButton,
            z: Boolean,
        ) {
            v.setSelected(z)
            if (!p.hasCheckedLayer(layout)) {
                button.setChecked(true)
                v.setSelected(true)
            } else {
                p.scheduleDismiss()
            }
        }
    }

    private lateinit var frameLayout: FrameLayout
    /**
     * Stays null when the index matches no layer or the lookup throws, and either case leads to
     * the error path in createFrameView.
     */
    private var mapLayer: MapLayer? = null
    private lateinit var layerPanel: ScreenToolbar
    private lateinit var layerFrame: LoadingStateView

    /**
     * Posts to the main looper, so the map reset runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance is kept so that removeCallbacks can cancel a reset that is still pending.
     */
    private val dismissRunnable = Runnable { resetMapContent() }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val builder = AppDialog.Builder(hostActivity(), true)
        val inflater = LayoutInflater.from(hostContext())
        // The same frame view is used in dialog mode; onCreateView returns it when the fragment is
        // embedded. Each call assigns the lateinit view fields again.
        builder.setView(createFrameView(inflater, null), true)
        return builder.build(true)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return createFrameView(inflater, group)
    }

    private fun createFrameView(inflater: LayoutInflater, group: ViewGroup?): View {
        val view = inflater.inflate(R.layout.base_screen_frame_layout, group, false)
        val context = themeContext()
        layerPanel = ScreenToolbar(context, view).apply {
            setNavigationIcon(R.drawable.ic_arrow_complex_left) { hostActivity()?.onBackPressed() }
        }
        layerFrame = LoadingStateView(view, R.id.frame_layout)
        frameLayout = view.findViewById(R.id.frame_layout)
        try {
            // When there are no arguments the index is -1, which layerAt never matches, so
            // mapLayer stays null.
            mapLayer = MapContent.instance().layerAt(arguments?.getInt("index") ?: -1)
        } catch (e: Exception) {
            // ignored, a missing layer is handled below
        }
        val layer = mapLayer
        if (layer != null) {
            val o1 = LocalThemeManager.layerResult(layer)
            // Only a StyleExtra result shows the layer list. Any other result, including null,
            // falls through to the error log and the back press.
            if (o1 is LocalThemeManager.StyleExtra) {
                showLayers(o1)
                return view
            }
        }
        val logger = LogCategory.default
        // The error message is formatted only when the default category lets ERROR priority
        // through.
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(null, LogFormatter.format(logger, null), "onCreateView(), no valid layer defined")
        }
        hostActivity()?.onBackPressed()
        return view
    }

    private fun showLayers(result: LocalThemeManager.StyleExtra) {
        layerPanel.setTitle(result.title())
        // The frame is made visible before the list is added, and layerFrame.update() runs after
        // it.
        ViewTransitions.animate(frameLayout, View.VISIBLE)
        frameLayout.addView(buildLayerList(result.items()))
        layerFrame.update()
    }

    private fun buildLayerList(items: List<MapLayerConfig>): View {
        var layout: LinearLayout? = ViewHelper.createLinearLayout(hostContext())
        layout!!.orientation = LinearLayout.VERTICAL
        for (v in items) {
            val view = View.inflate(hostContext(), R.layout.view_simple_checkbox, null) as CheckBox
            view.text = v.title()
            view.isChecked = v.selected()
            view.isEnabled = v.enabled()
            view.tag = v
            // The listener captures this item's config and the shared layout, so every toggle
            // rechecks all the boxes.
            view.setOnCheckedChangeListener { button, checked -> applyToggle(v, this, layout!!, button, checked) }
            layout.addView(view)
        }
        return layout
    }

    /**
     * Casts every child to CheckBox, which holds because buildLayerList adds only checkboxes. When
     * none is checked, a notice is shown and false is returned.
     */
    private fun hasCheckedLayer(layout: LinearLayout): Boolean {
        var found = false
        for (i in 0 until layout.childCount) {
            if ((layout.getChildAt(i) as CheckBox).isChecked) {
                found = true
                break
            }
        }
        if (!found) {
            Notifier.show(R.string.select_at_least_one_object)
            return false
        }
        return true
    }

    private fun scheduleDismiss() {
        // Restarts the delay on every toggle. For example, toggles at 0 ms and 300 ms lead to a
        // single reset at 800 ms.
        handler.removeCallbacks(dismissRunnable)
        handler.postDelayed(dismissRunnable, 500L)
    }
}

/** Style information of [layer] ([LocalThemeManager.getStyleExtra]). */
private fun LocalThemeManager.layerResult(layer: MapLayer): Any? = getStyleExtra(layer)

/** Title of the styled layer. */
private fun LocalThemeManager.StyleExtra.title(): CharSequence = title

/** Layers of the map the style is applied to. */
private fun LocalThemeManager.StyleExtra.items(): List<MapLayerConfig> = layers

/** The shown layer at [index] ([layerIndex]: 0 the base map, then the overlays), null if none. */
private fun MapContent.layerAt(index: Int): MapLayer? {
    // The post-increment compares before it counts, so index 0 matches the first layer visited. A
    // negative or too-large index matches nothing, and null is returned.
    var i = 0
    var found: MapLayer? = null
    forEachLayer {
        if (i++ == index) {
            found = it
        }
    }
    return found
}
