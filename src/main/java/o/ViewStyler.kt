package o

import android.view.Window

/**
 * Common look of the app's views and dialog windows.
 */
object ViewStyler {

    /**
     * The colour swatch [id] in [container], showing [color]; a click opens the colour choice and
     * the chosen colour is shown and handed to [owner]'s dialog ([EditListener.updateSettings] or
     * [common.RowEditCallback.saveValues]).
     */
    @JvmStatic
    fun createColorPicker(owner: Any, container: android.view.View, id: Int, color: Int): ColorPicker {
        val picker = container.findViewById<ColorPicker>(id)
        picker.setColor(color)
        picker.setOnClickListener {
            val dialog = ColorPickerDialog(picker.context, id)
            dialog.setListener { chosen ->
                picker.setColor(chosen)
                when (owner) {
                    is EditListener -> owner.updateSettings()
                    is common.RowEditCallback -> owner.saveValues()
                }
            }
            dialog.show()
        }
        return picker
    }

    /**
     * Gives a dialog's [window] the app's medium dialog width; a `null` window is left as is.
     */
    @JvmStatic
    fun style(window: Window?) {
        if (window != null) {
            ViewHelper.setDialogWidthMedium(window)
        }
    }

    /** Readies [view], a view that draws itself, to draw (GUESS). */
    @JvmStatic
    fun style(view: android.view.View) {
        view.setWillNotDraw(false)
    }

    /** A vertical scroll view of the app's screens, on [context]. */
    @JvmStatic
    fun scrollView(context: android.content.Context?): android.widget.ScrollView =
        android.widget.ScrollView(context).apply { isFillViewport = true }

    /** Adds an empty gap of 16 dp at the end of [layout]. */
    @JvmStatic
    fun addSpacer(layout: android.view.ViewGroup) {
        val height = (16 * layout.resources.displayMetrics.density).toInt()
        layout.addView(android.view.View(layout.context), android.view.ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    /** Removes all children of [layout]. */
    @JvmStatic
    fun removeAllViews(layout: android.view.ViewGroup) {
        layout.removeAllViews()
    }
}
