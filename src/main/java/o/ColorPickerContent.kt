package o

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.dradenia.android.library.core.R

/**
 * Content of the color picker dialog.
 * @property callback callback used to get and apply selected color
 */
class ColorPickerContent(private val callback: ColorCallback) :
    ColorPickerEvents.OnColorChanged,
    View.OnClickListener {

    // root view instance
    private val rootView: View = createView().apply {
        // Tagging the view lets code that holds only the view reach this content object.
        tag = this@ColorPickerContent
    }

    // initial color used for this dialog
    private val initialColor = callback.getColor()

    // main color picker
    private lateinit var colorPickerView: getRevision

    // alpha slider
    private lateinit var opacitySlider: aCB

    // top color panels (initial color and selected color)
    private lateinit var oldColorPanel: ColorPanel
    private lateinit var newColorPanel: ColorPanel

    /**
     * Retrieve main view for further usage.
     * @return rootView
     */
    fun getView(): View = rootView

    /**
     * Create view instance.
     */
    @SuppressLint("InflateParams")
    private fun createView(): View {
        // This runs from the rootView initializer, before initialColor is assigned, so it calls
        // callback.getColor() directly. initialColor would still be 0 here.
        val context = callback.getContext()
        val view = View.inflate(context, R.layout.dialog_color_picker, null).apply {
            colorPickerView = findViewById(R.id.color_picker_view)
            opacitySlider = findViewById(R.id.slider_opacity)
            oldColorPanel = findViewById(R.id.old_color_panel)
            newColorPanel = findViewById(R.id.new_color_panel)
        }

        // update padding according to color picker view
        val layout = oldColorPanel.getParent() as LinearLayout
        // Gives both sides the same horizontal padding, taken from the picker view and converted
        // to px.
        layout.setPadding(
            ColorMath.toPx(colorPickerView.`MediaBrowserCompat$CustomActionResultReceiver`()), 0,
            ColorMath.toPx(colorPickerView.`MediaBrowserCompat$CustomActionResultReceiver`()), 0
        )

        // prepare opacity slider
        opacitySlider.bind(Color.alpha(callback.getColor()), valueTo = 255f, listener = object : SliderListener {
            // Maps slider values 0..255 to a percentage: 127.5 / 2.55 = 50.
            override fun formatValue(value: Float) = PercentFormat.instance.format((value / 2.55).toInt())

            // Alpha is applied only when the drag stops, not on every slider move.
            override fun onStopTrackingTouch(slider: aCB) {
                applyColor(newColorPanel.getColor(), slider.MediaMetadataCompat().toInt())
            }
        })

        // register actions
        oldColorPanel.setOnClickListener(this)
        newColorPanel.setOnClickListener(this)
        colorPickerView.setOnColorChangedListener(this)

        // set the pre-select color
        oldColorPanel.setColor(callback.getColor())
        newColorPanel.setColor(callback.getColor())
        colorPickerView.setColor(callback.getColor(), true)

        // hide alpha slider
        colorPickerView.setAlphaSliderVisible(false)
        return view
    }

    override fun onClick(v: View) {
        if (v == oldColorPanel) {
            // The old panel restores the color captured at creation. Both panels finish the pick
            // with done = true.
            callback.pick(color = initialColor, done = true)
        } else if (v == newColorPanel) {
            callback.pick(color = newColorPanel.getColor(), done = true)
        }
    }

    override fun onColorChanged(color: Int) {
        // A hue change keeps the alpha already shown on the new panel.
        applyColor(color, Color.alpha(newColorPanel.getColor()))
    }

    /**
     * Blends the alpha into the color for the preview panel. done = false sends a live update
     * without finishing the pick.
     */
    private fun applyColor(color: Int, alpha: Int) {
        // set top color pane
        val finalColor = ColorBlender.instance.blend(color, alpha)
        newColorPanel.setColor(finalColor)

        // apply color
        callback.pick(finalColor, false)
    }
}
