package com.dradenia.locus.settings.custom

import o.FabHelper

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.locus.core.R
import o.AlertDialogBuilder
import o.CanvasRenderer
import o.ColorPalette
import o.PaintFactory
import o.PhotoLoader
import o.AppSettings
import o.PrefValueConverter
import o.PreviewPainter
import o.PreviewStyle
import o.SummaryProvider
import o.TextViewFactory
import o.TogglePanelController
import o.ViewExtensions
import o.dpToPx
import o.isNotNullOrEmpty
import app.Logger4

/**
 * Custom [Preference] that allows seek bar to be used to store integer
 * values.
 * @constructor Create custom preference with specified context.
 */
class SeekBarPreference(context: Context) : PreferenceEx(context),
    SeekBar.OnSeekBarChangeListener,
    Preference.OnPreferenceClickListener {

    /**
     * Used values in progress bar.
     */
    var values = IntArray(0)

    /**
     * Current label preview mode.
     */
    private var previewMode = 0

    /**
     * Saved / backup value.
     */
    private var savedValue = 0

    /**
     * Current selected value.
     */
    private var currentValue: Int = 0

    /**
     * Determinate default state on | off for toggle option.
     */
    private var defaultBoolean = false

    /**
     * Preference key for stored toggle state.
     */
    private var prefKey: String? = null

    /**
     * Callback when checked state changes.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    // components
    private var titleView: TextView? = null
    /**
     * These views are created by showDialog and stay null until the dialog has been opened once.
     */
    private var valueView: TextView? = null
    private var imagePreview: ImagePreviewView? = null
    private var labelView: LabelView? = null
    private var styleView: StylePreviewView? = null

    // page mode = 1
    /**
     * Text size for value in label preview.
     */
    private var labelTextSize: Float = 0.toFloat()

    // page mode = 2
    /**
     * Current path style.
     */
    private var style: PreviewStyle? = null

    // page mode = 3
    /**
     * Preview image.
     */
    private var image: Bitmap? = null

    /**
     * Panel with toggle, available if preference key is defined.
     */
    private var togglePanel: TogglePanelController? = null

    /**
     * Default value formatter.
     */
    var formatter: (Int) -> String = { value -> value.toString() }

    init {
        // The preference handles its own click, so opening the dialog needs no outside wiring.
        setOnPreferenceClickListener(this)
    }

    override fun provideSummary(sumOrig: CharSequence): CharSequence? {
        // get current value as text
        val text = "$currentValue %"

        return SummaryProvider.createSummary(Ɨ(), text, sumOrig)
    }

    /**
     * Returns if preference key is valid or not.
     */
    private fun hasPrefKey(): Boolean = prefKey.isNotNullOrEmpty()

    /**
     * Get state stored in preferences, or `true` if no key is defined.
     */
    private val storedState: Boolean
        get() {
            // With no key there is no stored toggle, so the option counts as enabled.
            var state = true

            if (hasPrefKey()) {
                // The !! cannot fail, because hasPrefKey has just checked that prefKey is
                // non-empty.
                state = AppSettings.getInstance().getBoolean(prefKey!!, defaultBoolean)
            }
            return state
        }

    /**
     * Set label preview mode.
     *
     * @param textSize
     * text size in dp
     */
    fun setLabelTextSize(textSize: Float) {
        // Each setter switches the dialog page, so the last one called decides which preview is
        // shown.
        previewMode = 1
        labelTextSize = textSize
    }

    /**
     * Set style preview mode.
     *
     * @param newStyle
     * style that should be loaded and preview by dialog
     */
    fun setStyle(newStyle: PreviewStyle?) {
        previewMode = 2
        style = newStyle
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        if (restorePersistedValue) {
            try {
                // The current value is the fallback when nothing is persisted. On an exception,
                // both currentValue and savedValue keep their previous values.
                currentValue = getPersistedInt(currentValue)
                savedValue = currentValue
            } catch (e: Exception) {
                // keep current value if persisted one can't be read
            }
        } else {
            // savedValue is the fallback when defaultValue can't be converted. The result is
            // persisted at once, so later reads find it.
            currentValue = PrefValueConverter.toInt(defaultValue, savedValue)
            savedValue = currentValue
            persistInt(currentValue)
        }
        Ι()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // open dialog
        showDialog()
        // Returning true marks the click as handled.
        return true
    }

    /**
     * Show dialog with seek bar.
     */
    private fun showDialog() {
        // main layout that wraps dialog content
        val mainL = ViewExtensions.createLinearLayout(context)
        mainL.orientation = LinearLayout.VERTICAL
        mainL.gravity = Gravity.CENTER

        // show toggle panel if key is defined
        if (hasPrefKey()) {
            val rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_panel_toggle, mainL, true)
            togglePanel = TogglePanelController(rootView).also {
                it.initialize()
            }
        }

        // different page for different dialog types
        val contentView: View
        val contentSize: Int
        when (previewMode) {
            1 -> {
                labelView = LabelView(context)
                contentView = labelView!!
                // These are fixed heights for the preview area. The label and style previews draw
                // relative to them.
                contentSize = 54f.dpToPx().toInt()
            }
            2 -> {
                styleView = StylePreviewView(context).also {
                    it.setStyle(style)
                }
                contentView = styleView!!
                contentSize = 96f.dpToPx().toInt()
            }
            3 -> {
                imagePreview = ImagePreviewView(context)
                contentView = imagePreview!!
                imagePreview!!.setImage(image)
                contentSize = imageSizePx
            }
            else -> {
                titleView = TextViewFactory.createTextView(context).also {
                    it.gravity = Gravity.CENTER_HORIZONTAL
                    it.textSize = 24f
                }
                contentView = titleView!!
                contentSize = LinearLayout.LayoutParams.WRAP_CONTENT
            }
        }
        // add content view with specific page information
        val layout = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, contentSize)
        // The extra gap is only needed when the toggle panel sits above the content.
        if (hasPrefKey()) {
            layout.topMargin = 8f.dpToPx().toInt()
        }
        mainL.addView(contentView, layout)


        // value view
        valueView = TextViewFactory.createTextView(context).also {
            it.setTypeface(Typeface.DEFAULT_BOLD)
        }
        val valueParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        valueParams.topMargin = 8f.dpToPx().toInt()
        mainL.addView(valueView, valueParams)
        // Modes 2 and 3 draw only a graphic, so the formatted text is shown here. Other modes show
        // it in their own content view.
        if (previewMode != 2 && previewMode != 3) {
            // value is already displayed by the content view
            valueView?.let { FabHelper.hide(it) }
        }


        // seek bar
        val seekBar = View.inflate(context, R.layout.view_styled_seek_bar, null) as SeekBar
        seekBar.setIndeterminate(false)
        // The seek bar works on indexes into values, not on the values themselves. For example,
        // values [50, 75, 100] give max 2, and progress 1 selects 75. values must hold at least
        // one entry, since first() below throws on an empty array.
        seekBar.max = values.size - 1
        seekBar.setOnSeekBarChangeListener(this@SeekBarPreference)

        // set seekBar to current value
        val startIndex = values.indexOf(currentValue)
        val startValue = if (startIndex >= 0) startIndex else 0
        seekBar.progress = startValue
        // progress does not change for the first item, so update views manually
        if (values.first() == currentValue) {
            // Setting progress to 0 on a fresh seek bar is not a change, so no callback fires.
            // This call fills the value and preview views directly. It relies on valueView already
            // being created above.
            onProgressChanged(seekBar, startValue, true)
        }
        mainL.addView(seekBar, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT))

        // define checked change listener for toggle panel
        if (hasPrefKey()) {
            // Registered before the stored state is applied, so a change from that call reaches
            // the seek bar. An unchecked toggle leaves the seek bar disabled.
            togglePanel!!.setOnCheckedChangeListener { _, isChecked -> seekBar.isEnabled = isChecked }
            togglePanel!!.setChecked(storedState)
        }

        // build and show dialog
        val builder = AlertDialogBuilder.Builder(context, true)
        builder.setTitle(ʅ())
        builder.setView(mainL, true)

        // handle confirm button
        val confirmButton = BooleanArray(1)
        builder.setPositiveButton(R.string.set, AlertDialogBuilder.ButtonClickListener { _, _, _ ->
            // save change
            if (ϲ()) {
                if (hasPrefKey()) {
                    // togglePanel is non-null here because showDialog creates it under the same
                    // hasPrefKey check.
                    AppSettings.getInstance().setBoolean(prefKey!!, togglePanel!!.isChecked())
                }

                // store progress int value in preferences
                persistInt(currentValue)
            }
            // notify listener
            if (hasPrefKey() && checkedChangeListener != null) {
                // A null button is passed because there is no real CompoundButton. Listeners must
                // not rely on the first argument.
                checkedChangeListener!!.onCheckedChanged(null,
                    togglePanel!!.isChecked())
            }

            // notify change
            ɩ(currentValue)
            // savedValue is set here before dismiss, so both branches of the dismiss listener
            // agree on the confirmed value.
            savedValue = currentValue
            confirmButton[0] = true
            true
        })
        builder.setNegativeButton(R.string.cancel, AlertDialogBuilder.CLOSE_LISTENER)
        // Runs after both confirm and cancel. Without the flag, a value previewed by dragging
        // would stay in currentValue after cancel. Restoring savedValue discards it.
        builder.setOnDismissListener(DialogInterface.OnDismissListener {
            if (confirmButton[0]) {
                // set changed value
                savedValue = currentValue
                Ι()
            } else {
                // back to saved value
                currentValue = savedValue
            }
        })
        builder.show(AlertDialogBuilder.Position.MIDDLE)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // set progress int and text view
        currentValue = values[progress]
        val formattedText = formatValue(currentValue)
        valueView!!.text = formattedText

        // change label view value, if needed
        if (previewMode == 1 && labelView != null) {
            labelView!!.setText(formattedText, currentValue)

            // change path style percent
        } else if (previewMode == 2 && styleView != null) {
            styleView!!.setProgress(currentValue)

            // change image percent
        } else if (previewMode == 3 && imagePreview != null) {
            imagePreview!!.setZoomLevel(currentValue)
        } else if (titleView != null) {
            titleView!!.text = formattedText
        }
    }

    private fun formatValue(value: Int): String {
        return formatter.invoke(value)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    /**
     * View used for simulating label, as it is used in setup of
     * application.
     */
    private inner class LabelView
    /**
     * Basic constructor.
     */
    (context: Context) : View(context) {

        /**
         * Text we currently have to be visible.
         */
        private var text: String = ""

        /**
         * Text size in percents.
         */
        private var percent: Int = 0

        /**
         * Paint object for text drawing.
         */
        private val paint: Paint

        init {
            ViewExtensions.prepareView(this)

            // init labels view
            paint = Paint()
            paint.isAntiAlias = true
            paint.textAlign = Paint.Align.CENTER
            paint.strokeWidth = 2f
            paint.color = ColorPalette.getTextColor()
        }

        /**
         * Set label text to be visible.
         * @param text Label text.
         */
        fun setText(text: String, percent: Int) {
            this.text = text
            this.percent = percent

            // invalidate view
            invalidate()
        }

        // Text size is the configured dp size scaled by the selected value as a percentage. For
        // example, 20 dp at 150 gives 30 dp and at 50 gives 10 dp. The baseline sits one descent
        // above the bottom, so descenders end at the view's edge.
        override fun onDraw(canvas: Canvas) {
            // set text size
            paint.textSize = labelTextSize.dpToPx() *
                    (percent * 1f / 100f)

            // draw new text
            canvas.drawText(
                text,
                width / 2f,
                height - paint.descent(),
                paint)
        }
    }

    /**
     * Custom view for rendering preview of a style.
     */
    private inner class StylePreviewView
    /**
     * Base constructor.
     */
    (context: Context) : View(context) {

        /**
         * Current progress of zoom level.
         */
        private var progress: Int = 0

        /**
         * Current style to be visualized.
         */
        private var style: PreviewStyle? = null

        /**
         * Helper for painting.
         */
        private val paintHelper: PreviewPainter = PreviewPainter()

        /**
         * Renderer used to visualize in processed way.
         */
        private val renderer: CanvasRenderer = CanvasRenderer()

        init {
            ViewExtensions.prepareView(this)
        }

        /**
         * Set new style to be visualized.
         * @param style Style object.
         */
        fun setStyle(style: PreviewStyle?) {
            this.style = style
        }

        /**
         * Set new progress / zoom level.
         * @param progress Zoom level in percents.
         */
        fun setProgress(progress: Int) {
            this.progress = progress

            // re-paint
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // check validity
            if (style == null || PhotoLoader.load(style) == null) {
                // Nothing is drawn when there is no style or it cannot be loaded. The view stays
                // empty instead of failing.
                Logger4.d(TAG, "onDraw($canvas), style:$style, not valid")
                return
            }

            // prepare renderer
            renderer.setCanvas(canvas, true, null)
            // The selected value is read as a percentage, so 100 draws the style at scale 1.0 and
            // 50 at half size. The style is anchored at horizontal centre and bottom edge.
            renderer.setScale(progress * 1f / 100f)
            paintHelper.setStyle(style)
            renderer.draw(paintHelper, width / 2f,
                height.toFloat())
        }
    }

    private inner class ImagePreviewView
    /**
     * Base constructor.
     * @param context Parent context.
     */
    (context: Context) : View(context) {

        /**
         * Defined bitmap.
         */
        private var bitmap: Bitmap? = null

        /**
         * Current zoom level of bitmap.
         */
        private var scaleLevel: Int = 0

        init {
            ViewExtensions.prepareView(this)
        }

        /**
         * Define new bitmap to display.
         * @param bitmap Bitmap.
         */
        fun setImage(bitmap: Bitmap?) {
            this.bitmap = bitmap
        }

        /**
         * Set desired zooming level.
         * @param level Zoom level.
         */
        fun setZoomLevel(level: Int) {
            this.scaleLevel = level

            // re-draw
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            // check validity
            val bitmap = bitmap
            // A missing or zero-sized bitmap is skipped, so no preview is drawn.
            if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) {
                Logger4.d(TAG, "onDraw($canvas), image:$bitmap, not valid")
                return
            }

            // set new canvas position
            canvas.save()
            // Zoom grows by a quarter per unit of the selected value, starting at 1.25. A value of
            // 0 gives 1.25, 2 gives 1.75, and 4 gives 2.25. Scaling is around the view centre, so
            // the bitmap stays centred.
            val scale = 1f + 0.25f + scaleLevel * 0.25f
            canvas.scale(scale, scale, width / 2f, height / 2f)

            // draw image in center
            canvas.drawBitmap(
                bitmap,
                (width - bitmap.width) / 2f,
                (height - bitmap.height) / 2f,
                PaintFactory.getBitmapPaint())
            // Undoes the scale so it does not carry into anything drawn later on this canvas.
            canvas.restore()
        }
    }

    companion object {

        /**
         * Tag for logger
         */
        private const val TAG = "SeekBarPreference"

        /**
         * HEIGHT of dialog "image preview" layout in pixels.
         */
        private val imageSizePx: Int = 192f.dpToPx().toInt()
    }
}
