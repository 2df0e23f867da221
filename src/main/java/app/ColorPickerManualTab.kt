package app

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.dradenia.android.library.core.R

/**
 * View for manual selection of color.
 *
 * @param caller reference to caller object
 * @constructor creates instance of [ColorPickerManualTab]
 */
class ColorPickerManualTab(private val caller: ColorPicker) : View.OnClickListener,
        TextWatcher {
    /**
     * Root view of the component.
     */
    val rootView: View

    // editing for Hex tab
    private lateinit var hexColorView: ColorView
    private lateinit var hexEdit: EditText
    private lateinit var hexSetButton: Button

    // editing for RGB tab
    private lateinit var rgbColorView: ColorView
    private lateinit var redEdit: EditText
    private lateinit var greenEdit: EditText
    private lateinit var blueEdit: EditText
    private lateinit var rgbSetButton: Button

    // editing for HSV tab
    private lateinit var hsvColorView: ColorView
    private lateinit var hueEdit: EditText
    private lateinit var saturationEdit: EditText
    private lateinit var valueEdit: EditText
    private lateinit var hsvSetButton: Button

    // slider for alpha channel
    private lateinit var opacitySlider: Slider

    init {
        rootView = createView().apply {
            // The root view carries this tab as its tag, so anything holding only the view can
            // reach the tab.
            this.tag = this@ColorPickerManualTab
        }
    }

    /**
     * Method for creating actual view together with binding references
     * to all necessary views.
     */
    private fun createView(): View {
        return (View.inflate(caller.context(), R.layout.view_color_picker_manual_tab, null) as ViewGroup).apply {
            // hex view
            hexEdit = findViewById(R.id.edit_text_hex)
            // The RGB and HSV fields below are filled from the same caller color, so all three
            // previews start out showing one color.
            hexEdit.setText(ColorTools.toHex(caller.color(), false));
            hexEdit.addTextChangedListener(this@ColorPickerManualTab)
            hexColorView = findViewById(R.id.color_view_hex)
            hexSetButton = findViewById(R.id.button_hex_set)
            hexSetButton.setOnClickListener(this@ColorPickerManualTab)

            // rgb fields
            redEdit = findViewById(R.id.edit_text_r)
            redEdit.setText(Color.red(caller.color()).toString())
            redEdit.addTextChangedListener(this@ColorPickerManualTab)

            greenEdit = findViewById(R.id.edit_text_g)
            greenEdit.setText(Color.green(caller.color()).toString())
            greenEdit.addTextChangedListener(this@ColorPickerManualTab)

            blueEdit = findViewById(R.id.edit_text_b)
            blueEdit.setText(Color.blue(caller.color()).toString())
            blueEdit.addTextChangedListener(this@ColorPickerManualTab)
            rgbColorView = findViewById(R.id.color_view_rgb)
            rgbSetButton = findViewById(R.id.button_rgb_set)
            rgbSetButton.setOnClickListener(this@ColorPickerManualTab)

            // hsv fields
            val hsv = FloatArray(3)
            // Android fills hue in degrees (0 to 360) and saturation and value as fractions from 0
            // to 1.
            Color.colorToHSV(caller.color(), hsv)
            hueEdit = findViewById(R.id.edit_text_h)
            // Hue is cut to whole degrees, so 200.7 shows as 200.
            hueEdit.setText(hsv[0].toInt().toString())
            hueEdit.addTextChangedListener(this@ColorPickerManualTab)
            saturationEdit = findViewById(R.id.edit_text_s)
            // Fractions are shown as whole percents and truncated: 0.755 shows as 75.
            saturationEdit.setText((hsv[1] * 100).toInt().toString())
            saturationEdit.addTextChangedListener(this@ColorPickerManualTab)
            valueEdit = findViewById(R.id.edit_text_v)
            valueEdit.setText((hsv[2] * 100).toInt().toString())
            valueEdit.addTextChangedListener(this@ColorPickerManualTab)
            hsvColorView = findViewById(R.id.color_view_hsv)
            hsvSetButton = findViewById(R.id.button_hsv_set)
            hsvSetButton.setOnClickListener(this@ColorPickerManualTab)

            // alpha slider
            opacitySlider = findViewById(R.id.slider_opacity)
            opacitySlider.bind(
                    value = Color.alpha(caller.color()).toFloat(),
                    maxValue = 255f,
                    listener = object : SliderListener {
                        override fun formatLabel(value: Float): String {
                            // The slider runs from 0 to 255, so 255 / 2.55 gives 100% and 128
                            // gives 50%.
                            return TextFormatter.formatPercent((value / 2.55).toInt())
                        }

                        override fun onSliderUpdated(slider: Slider) {
                            // Moving the slider recomputes all three previews with the new alpha.
                            updateAll(slider.value().toInt())
                        }
                    })

            // initialize values
            updateAll(Color.alpha(caller.color()))
        }
    }

    /**
     * Re-calculation of all displayed fields. This must be performed whenever
     * some value is updated.
     *
     * @param alpha current alpha value
     */
    private fun updateAll(alpha: Int) {
        updateRgbFields(alpha)
        updateHsvFields(alpha)
        updateHexFields(alpha)
    }

    override fun onClick(v: View) {
        when (v) {
            // Each Set button commits its own preview's color, with the alpha already applied.
            hexSetButton -> caller.onColorSelected(hexColorView.color(), true)
            rgbSetButton -> caller.onColorSelected(rgbColorView.color(), true)
            hsvSetButton -> caller.onColorSelected(hsvColorView.color(), true)
        }
    }

    /**
     * Empty because only afterTextChanged is used.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // An edit in any of the seven fields recomputes all three previews, taking alpha from the
        // slider.
        updateAll(opacitySlider.value().toInt())
    }

    /**
     * Update of fields for hex color view.
     *
     * @param alpha current alpha value
     */
    private fun updateHexFields(alpha: Int) {
        val hexString = hexEdit.text.toString()
        val hexColor = ColorTools.parseHex(hexString)
        // Only an 8-character hex string counts as carrying its own alpha. Any other length keeps
        // the slider alpha.
        val isValid = hexString.length == 8
        val hexAlpha = if (isValid) ColorTools.getAlpha(hexColor) else alpha
        // When the hex alpha differs from the current alpha, the slider is moved to match it.
        val newAlpha = if (isValid && hexAlpha != alpha) {
            opacitySlider.setValue(hexAlpha)
            hexAlpha
        } else alpha
        applyColor(hexColor, newAlpha, hexColorView)
    }

    /**
     * Update of fields for rgb color view.
     *
     * @param alpha current alpha value
     */
    private fun updateRgbFields(alpha: Int) {
        val r = NumberParser.parseInt(redEdit.text.toString())
        val g = NumberParser.parseInt(greenEdit.text.toString())
        val b = NumberParser.parseInt(blueEdit.text.toString())
        // The fields give no alpha, so the color is built opaque and alpha is set in applyColor.
        val color = Color.argb(255, r, g, b)
        applyColor(color, alpha, rgbColorView)
    }

    /**
     * Update of fields for hsv color view.
     *
     * @param alpha current alpha value
     */
    private fun updateHsvFields(alpha: Int) {
        val hsv = FloatArray(3)
        hsv[0] = NumberParser.parseInt(hueEdit.text.toString()).toFloat()
        // Saturation and value are typed as percents, so 50 becomes 0.5.
        hsv[1] = NumberParser.parseInt(saturationEdit.text.toString()) / 100f
        hsv[2] = NumberParser.parseInt(valueEdit.text.toString()) / 100f
        val color = Color.HSVToColor(hsv)
        applyColor(color, alpha, hsvColorView)
    }

    /**
     * Application of color to corresponding color view.
     *
     * @param newColor color that is about to be set
     * @param alpha alpha value to apply
     * @param colorView color view in which should be color displayed
     */
    private fun applyColor(newColor: Int, alpha: Int, colorView: ColorView) {
        val c = ColorTools.withAlpha(newColor, alpha)
        colorView.setColor(c)
    }
}
