package common

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Colour setting in [panel]: its [title] (none when null) and a swatch of the colour. The colour
 * is set with [setColor]; the listener is told of each change.
 */
class ColorPicker(private val panel: View, title: String?, color: Int) {

    /** Told of each new colour. */
    interface ColorChangeListener {
        fun onColorChanged(picker: ColorPicker, newColor: Int)
    }

    private val swatch = o.ColorPicker(panel.context)
    private var listener: ColorChangeListener? = null

    /** Colour set. */
    var color: Int = color
        private set

    init {
        (panel as? ViewGroup)?.let { group ->
            if (title != null) {
                group.addView(TextView(panel.context).apply { text = title })
            }
            group.addView(swatch)
        }
        swatch.setColor(color)
    }

    fun setColorChangeListener(listener: ColorChangeListener?) {
        this.listener = listener
    }

    /** Sets [newColor] and tells the listener. */
    fun setColor(newColor: Int) {
        if (newColor == color) return
        color = newColor
        swatch.setColor(newColor)
        listener?.onColorChanged(this, newColor)
    }

    /** The swatch takes taps only while enabled. */
    var isEnabled: Boolean
        get() = swatch.isEnabled
        set(value) {
            swatch.isEnabled = value
        }
}
