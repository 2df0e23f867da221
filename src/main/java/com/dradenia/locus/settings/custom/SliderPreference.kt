package com.dradenia.locus.settings.custom

import o.show
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.locus.core.R
import o.CanvasRenderer
import o.ThemeColors as ColorScheme
import common.CustomDialog as DialogHelper
import o.GeoDataStyle
import o.GeoDataStyleFactory
import o.NumberParser
import o.PaintStyles as PaintHelper
import o.Track
import o.AppSettings
import common.SliderChangeListener
import common.SummaryFormatter as SpanFormatter
import o.StringUtils
import common.StyledSlider
import common.TextFactory
import common.ToggleRow
import o.ViewHelper
import o.hide
import common.setup
import common.toPx
import app.Logger4

/**
 * Preference that lets user pick one of the given values with a slider in a dialog.
 */
class SliderPreference(mContext: Context) : PreferenceEx(mContext), Preference.OnPreferenceClickListener {

    companion object {

        /** Default icon size.  */
        private val ICON_SIZE = 192f.toPx().toInt()

        /** Default margin size, 8dp.  */
        internal const val MARGIN = 8
    }

    /** Main title view. **/
    private var titleView: TextView? = null

    /** Current Marker Style**/
    private var markerStyle: GeoDataStyle? = null

    private var toggleRow: ToggleRow? = null

    /** Mode for this slider: 0 default, 1 text, 2 marker, 3 image.  */
    private var mode: Int = 0

    /** Dp value**/
    private var floatValue = 0f

    /** Storage key.  */
    private var storageKey: String? = null

    /** Optional click listener for toggle  `toggleRow`.  */
    private var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    /** Default value for given `key`.  */
    private var storedDefault: Boolean = false

    /** Last valid seekBar value.  */
    private var lastValue: Int = 0

    /** Instance of text preview object. Used only in text mode.  */
    private var textPreview: TextPreview? = null

    /** Instance of image preview object. Used only in image mode.  */
    private var imagePreview: ImagePreview? = null

    /** Instance of marker preview object. Used only in marker mode.  */
    private var markerPreview: MarkerPreview? = null

    /** Image that should be rendered.  */
    private var image: Bitmap? = null

    /** Current value of SeekBarPreference.  */
    private var currentValue: Int = 0

    /** Internal TextView with current value representation.  */
    private var valueView: TextView? = null

    /** Main title of this preference.  */
    private var titleText: CharSequence = ""

    /** All possible values of current SeekBar.  */
    private var values: IntArray = IntArray(0)

    /** Formatting parameter for current value.  */
    private var valueFormatter: ((Int) -> String) = { value -> value.toString() }

    init {
        // Every click on this preference opens the slider dialog.
        setOnPreferenceClickListener(this)
    }

    /** Summary with the current value.  */
    override fun summaryFor(summary: CharSequence): CharSequence {
        return SpanFormatter.format(context, "$currentValue %", summary)
    }

    /**
     * Set values for seek bar.
     */
    fun setValues(values: IntArray) {
        this.values = values
    }

    /** Set values for seek bar from a list. */
    fun setValues(values: List<Int>) = setValues(values.toIntArray())

    /** Set formatter for the value label. */
    fun setValueLabelFormatter(valueFormatter: ((Int) -> String)) = setValueFormatter(valueFormatter)

    /**
     * Set formatter for human representation.
     */
    fun setValueFormatter(valueFormatter: ((Int) -> String)) {
        this.valueFormatter = valueFormatter
    }

    fun setValue(value: Int) {
        currentValue = value
        // the value set is the confirmed one, which a cancelled dialog puts back
        lastValue = value
    }

    private val isInitializedKey: Boolean
        get() = StringUtils.isNotEmpty(storageKey)

    /**
     * Set title, storage key, default state and listener of the toggle.
     */
    fun setData(title: String, key: String, defaultOn: Boolean, listener: CompoundButton.OnCheckedChangeListener?) {
        this.titleText = title
        this.storageKey = key
        this.storedDefault = defaultOn
        this.checkedListener = listener
    }

    /** Read boolean value from Settings Store.  */
    private val checked: Boolean
        get() {
            // Without a storage key the toggle counts as on. With a key, the stored boolean
            // decides, and storedDefault applies when nothing is stored yet.
            if (isInitializedKey) {
                if (!AppSettings.getInstance().getBoolean(storageKey!!, storedDefault)) {
                    return false
                }
            }
            return true
        }

    /**
     * Set Float mode and float value for scaling.
     *
     * @param f
     * text size in dp.
     */
    fun setFloatMode(f: Float) {
        this.mode = 1
        this.floatValue = f
    }

    /**
     * Set Marker mode and style of the marker.
     *
     * @param style
     * style of rendered marker.
     */
    fun setTextSize(f: Float) = setFloatMode(f)

    fun setMarkerMode(style: GeoDataStyle?) {
        this.mode = 2
        this.markerStyle = style
    }

    public override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        if (restorePersistedValue) {
            try {
                // get actual value
                currentValue = getPersistedInt(currentValue)
                // A cancel reverts to lastValue, so it must match the restored value.
                lastValue = currentValue

            } catch (ignore: Exception) {
            }

        } else {
            // store value only if we are not restoring
            currentValue = NumberParser.parseInt(defaultValue, lastValue)
            lastValue = currentValue

            // A default is written only on first use, so later loads take the restore branch.
            persistInt(currentValue)
        }

        notifyChanged()
    }

    /**
     * Returning true marks the click as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        // show dialog
        showDialog()
        // return
        return true
    }

    fun createDialog(): DialogHelper {
        val view: View?
        val viewParams: LinearLayout.LayoutParams
        // create main layout
        val mainLayout = ViewHelper.inflateLinearLayout(context)
        mainLayout.orientation = LinearLayout.VERTICAL
        mainLayout.gravity = Gravity.CENTER
        // create toggle button
        if (isInitializedKey) {
            // Inflating with attachToRoot true makes the toggle row the first child of mainLayout.
            LayoutInflater.from(context).inflate(R.layout.view_panel_toggle, mainLayout, true)
            toggleRow = ToggleRow(mainLayout).apply {
                setTitle(titleText)
                bind()
            }
        }
        // create top panel
        var sliderH = LinearLayout.LayoutParams.WRAP_CONTENT
        when (mode) {
            1 -> {
                // create text preview
                textPreview = TextPreview(context)
                view = textPreview
                // Each preview mode gets a fixed height for the preview area. The default title
                // keeps WRAP_CONTENT.
                sliderH = 54f.toPx().toInt()
            }
            3 -> {
                // create image preview
                imagePreview = ImagePreview(context).also {
                    it.setImage(image)
                }
                view = imagePreview
                sliderH = ICON_SIZE
            }
            2 -> {
                // create marker preview
                markerPreview = MarkerPreview(context).also {
                    it.setStyle(markerStyle)
                }
                view = markerPreview
                sliderH = 96f.toPx().toInt()
            }
            else -> {
                titleView = TextFactory.TITLE.create(context).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    textSize = 24f
                }
                view = titleView
            }
        }
        viewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, sliderH)
        // The extra top margin is added only when a toggle row sits above the preview.
        if (isInitializedKey) {
            viewParams.topMargin = MARGIN.toFloat().toPx().toInt()
        }
        mainLayout.addView(view, viewParams)
        // add value info
        valueView = TextFactory.TITLE.create(context).apply {
            typeface = Typeface.DEFAULT_BOLD
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = MARGIN.toFloat().toPx().toInt()
            mainLayout.addView(this, params)
            // The value text is shown only in marker and image modes. Text mode draws the value in
            // its preview and the default mode puts it in titleView.
            if (mode != 2 && mode != 3) {
                hide()
            }
        }
        // add basic SeekBar
        val seekBar = (View.inflate(context, R.layout.view_styled_slider, null) as StyledSlider).apply {
            // A current value missing from values falls back to position 0, so the dialog then
            // opens on the first entry. values must be non-empty before the dialog is built,
            // because updateValue reads values[position].
            val index = this@SliderPreference.values.indexOf(currentValue).let { if (it >= 0) it else 0 }
            // The slider works on indexes, not on the values themselves. For values [50, 100, 150]
            // it runs 0..2, and position 1 maps to 100.
            setup(index, valueTo = this@SliderPreference.values.size - 1f,
                    listener = object : SliderChangeListener {
                        override fun onValueChange(slider: StyledSlider, value: Float, fromUser: Boolean) {
                            // The slider reports a Float, which is truncated to an index into
                            // values.
                            updateValue(value.toInt())
                        }
                    })
            labelBehavior = 2
            // This runs after valueView exists, because updateValue writes to valueView!!. It
            // fills the value text and the preview before the dialog first draws.
            updateValue(index)
        }
        mainLayout.addView(seekBar, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        if (isInitializedKey) {
            val row = toggleRow!!
            // Flipping the toggle only enables or disables the slider. Its state is saved only
            // when Set is pressed.
            row.setOnCheckedChangeListener { _, isChecked ->
                seekBar.isEnabled = isChecked
            }
            row.setChecked(checked)
            // The slider's starting enabled state follows the stored toggle state.
            seekBar.isEnabled = checked
        }
        // create main dialog
        val builder = DialogHelper.Builder(context, true)
        builder.setTitle(title)
        builder.setView(mainLayout, true)
        // add action buttons
        val reloadMap = booleanArrayOf(false)
        builder.setPositiveButton(R.string.set) { _, _, _ ->
            if (shouldPersist()) {
                // store toggle state
                if (isInitializedKey) {
                    AppSettings.getInstance().setBoolean(storageKey!!, toggleRow!!.isChecked)
                }
                // store value
                persistInt(currentValue)
            }
            // force calling listener - it can be also used when toggle state
            // was not changed
            if (isInitializedKey && checkedListener != null) {
                // The button argument is null here, so receivers must read only the checked state.
                checkedListener!!.onCheckedChanged(null, toggleRow!!.isChecked)
            }
            // notify about new value
            callChangeListener(currentValue)
            // Keeping this in step with currentValue makes a later cancel revert to the value just
            // confirmed.
            lastValue = currentValue
            reloadMap[0] = true
            true
        }
        builder.setNegativeButton(R.string.cancel, DialogHelper.CLOSE_LISTENER)
        // Closing the dialog by any route ends here. Only the Set button raises the flag, so any
        // other close throws away the slider changes.
        builder.setOnDismissListener { _ ->
            // change last state only if reload is needed
            if (reloadMap[0]) {
                lastValue = currentValue
                notifyChanged()
            } else {
                // Dragging the slider changes currentValue live, so a cancelled dialog has to put
                // back the last confirmed value.
                currentValue = lastValue
            }
        }
        // create dialog
        return builder.build(DialogHelper.ButtonPosition.MIDDLE)
    }

    private fun showDialog() {
        createDialog().show()
    }

    /**
     * Format user defined value.
     *
     * @return formatted value.
     */
    private fun formatValue(value: Int): String {
        return valueFormatter(value)
    }

    /**
     * Update value on given position.
     *
     * @param position
     * updated position.
     */
    private fun updateValue(position: Int) {
        currentValue = values[position]
        // update internal value
        val stringVal = formatValue(currentValue)
        valueView!!.text = stringVal
        // set value
        if (mode == 1 && textPreview != null) {
            textPreview?.setContent(stringVal, currentValue)

        } else if (mode == 2 && markerPreview != null) {
            markerPreview?.setPercent(currentValue)

        } else if (mode == 3 && imagePreview != null) {
            imagePreview?.setScale(currentValue)

        } else {
            titleView?.text = stringVal
        }
    }

    /** Preview class for floatValue rendered as text.  */
    internal inner class TextPreview(context: Context) : View(context) {

        /**
         * The paint is reused across draws, and only its text size changes per frame.
         */
        private val paint = Paint()
        private var text: String = ""
        private var percent: Int = 0

        init {
            ViewHelper.initialize(this)
            paint.isAntiAlias = true
            paint.textAlign = Paint.Align.CENTER
            paint.strokeWidth = 2f
            paint.color = ColorScheme.textColor()
        }

        /**
         * Set content and percent value for calculating zoom of text.
         *
         * @param text
         * valid text.
         * @param percent
         * current zoom value.
         */
        fun setContent(text: String, percent: Int) {
            this.text = text
            this.percent = percent
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val textSize = floatValue.toPx()
            // The base size is scaled by the current value as a percent. For example, floatValue
            // 16 dp at 150 gives 24 dp, converted to px.
            paint.textSize = textSize * (percent.toFloat() / 100)
            // The baseline is lifted by the descent so that descenders stay inside the view.
            canvas.drawText(text, width / 2f, height - paint.descent(), paint)
        }
    }

    /** Preview class for Image.  */
    internal inner class ImagePreview(context: Context) : View(context) {

        private var image: Bitmap? = null
        // Parameters for calculating zoom of image.
        private var scale: Int = 0

        init {
            ViewHelper.initialize(this)
        }

        /**
         * Set image to render.
         *
         * @param image
         * visible image.
         */
        fun setImage(image: Bitmap?) {
            this.image = image
        }

        /**
         * Set value for image zoom.
         *
         * @param scale
         * scale value.
         */
        fun setScale(scale: Int) {
            this.scale = scale
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            image?.also { img ->
                if (img.width != 0 && img.height != 0) {
                    canvas.save()
                    // Zoom grows by 0.25 per unit of the current value, starting at 1.25. A value
                    // of 0 gives 1.25 and a value of 3 gives 2.0.
                    val scaleNow = 1.25f + scale * 0.25f
                    // Scaling pivots on the view centre, so the bitmap stays centred as it grows.
                    canvas.scale(scaleNow, scaleNow, width / 2f, height / 2f)
                    canvas.drawBitmap(img, (width - img.width) / 2f,
                            (height - img.height) / 2f, PaintHelper.bitmapPaint())
                    canvas.restore()
                    return
                }
            }
            // This is reached when no image is set or the image has zero width or height. Nothing
            // is drawn in that case.
            Logger4.w("SeekBarPreference", "onDraw($canvas), image:" + image + ", not valid")
        }
    }

    /** Preview class for marker.  */
    internal inner class MarkerPreview(context: Context) : View(context) {

        private var style: GeoDataStyle? = null
        private var percent: Int = 0
        private val profileRecord = Track()
        private val canvasRenderer = CanvasRenderer()

        init {
            ViewHelper.initialize(this)
        }

        fun setStyle(style: GeoDataStyle?) {
            this.style = style
        }

        /**
         * Set value for marker zoom.
         */
        fun setPercent(percent: Int) {
            this.percent = percent
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            style?.also { currentStyle ->
                if (GeoDataStyleFactory.createMarker(currentStyle) != null) {
                    canvasRenderer.bind(canvas, true, null)
                    // The current value is treated as a percent, so 100 draws at scale 1.0.
                    canvasRenderer.scale = percent.toFloat() / 100f
                    profileRecord.setStyle(currentStyle)
                    // The marker is anchored at the bottom centre of the view.
                    canvasRenderer.draw(profileRecord, CanvasRenderer.DrawMode.NORMAL, width / 2f, height.toFloat())
                    return
                }
            }
            Logger4.w("SeekBarPreference", "onDraw($canvas), style:$style, not valid")
        }
    }

}
