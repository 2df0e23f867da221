/*
 * Shows a dialog where a location is typed or pasted as text, previews the parsed coordinates
 * live, and hands a valid point back to the host LocationPickerActivity. On a fresh creation,
 * onCreateDialog sets a flag so that onResume copies clipboard text into the field once. Each edit
 * invalidates TextPreview, whose onDraw runs the same parsePoint that the positive button uses. A
 * successful save sets pointSaved, and onDismiss reads that flag to reset the activity's pending
 * request when the dialog closes without a point.
 */
package o

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import common.CustomDialog
import app.Logger4

class PointEditDialog : BaseDialogFragment() {

    private var editText: EditText? = null
    /**
     * Becomes true only after returnPoint is called, and is cleared on each attach so that
     * onDismiss can tell a saved point from a cancel.
     */
    private var pointSaved = false

    private lateinit var textPaint: Paint
    /**
     * Initialized only when point_editable_z_coordinate is true, and onDraw only reads it under
     * that same flag.
     */
    private lateinit var altitudePaint: Paint

    /**
     * Set only when there is no saved state, so a recreated dialog does not refill the field from
     * the clipboard.
     */
    private var pendingClipboardFill = false

    private var clipboardContentView: TextView? = null

    private var previewView: View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // initialize paint objects
        textPaint = createTextPaint()
        if (ResourceHelper.getBool(R.bool.point_editable_z_coordinate)) {
            altitudePaint = createTextPaint()
        }
        pointSaved = false
    }

    private fun createTextPaint(): Paint {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ThemeColors.getTextColor()
        paint.textSize = ResourceHelper.getDimension(R.dimen.text_size_body_1).toFloat()
        // Centered alignment makes the x passed to drawText the horizontal middle of the text, so
        // the preview can pass width / 2.
        paint.textAlign = Paint.Align.CENTER
        return paint
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState == null) {
            pendingClipboardFill = true
        }

        // basic inflating of content without data
        val root = View.inflate(hostActivity, R.layout.get_location_clipboard_fragment, null)

        // find result view
        val resultView = root.findViewById<View>(R.id.linear_layout_result) as LinearLayout

        // add preview view
        val preview = TextPreview(requireHostActivity())
        resultView.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        previewView = preview

        // add text listener to update UI based on input
        val editText = root.findViewById<View>(R.id.edit_text_text) as EditText
        editText.addTextChangedListener(object: SimpleTextWatcher {
            override fun afterTextChanged(s: Editable) {
                // postInvalidate schedules onDraw, which re-reads and re-parses the field text.
                previewView?.postInvalidate()
            }
        })
        this.editText = editText

        // setup clipboard content view
        val clipboardView = root.findViewById<View>(R.id.text_view_clipboard_content) as TextView?
        this.clipboardContentView = clipboardView
        // The cast is nullable, so a layout without this view simply skips the clipboard status
        // line.
        clipboardView?.setTextColor(ThemeColors.highlight())

        // initialize dialog builder
        val dBuilder = CustomDialog.Builder(requireHostActivity(), true)
        dBuilder.setTitle(R.string.clipboard, R.drawable.ic_clipboard)
        dBuilder.setContentView(root, true)
        // The click is delegated to saveLocation, and its Boolean result is passed back to
        // CustomDialog.
        dBuilder.setPositiveButton(R.string.ok) { actionDialog, v, which -> saveLocation(actionDialog, v, which) }
        dBuilder.setNegativeButton(R.string.cancel, CustomDialog.DISMISS)
        return dBuilder.build()
    }

    /**
     * Returns false without saving when the host is not a LocationPickerActivity, when the text
     * validator yields null, or when neither parser accepts the text. Only the success path sets
     * pointSaved.
     */
    private fun saveLocation(dialog: CustomDialog?, view: View?, which: Int): Boolean {
        val getPointActivity = hostActivity as LocationPickerActivity? ?: run {
            Logger4.w("PointEditDialog", "LocationPickerActivity not ready")
            return false
        }

        // check if text is valid
        val txt = TextValidator.getTextOrNull(editText!!) ?: return false

        // parse point and test result
        val tp = parsePoint(txt) ?: run {
            ErrorLogger.showError(R.string.invalid_value)
            return false
        }

        // return point with the clipboard location request code
        getPointActivity.returnPoint(tp, 10113)
        pointSaved = true

        return true
    }

    override fun onResume() {
        super.onResume()

        if (pendingClipboardFill) {
            pendingClipboardFill = false

            // copy clipboard content to dialog UI
            editText?.setText(ClipboardHelper.firstNonEmptyText().toString().trim())

            // show clipboard state in dialog UI
            if (ClipboardHelper.firstNonEmptyText().isEmpty()) {
                clipboardContentView?.visibility = View.VISIBLE
                clipboardContentView?.text = ClipboardHelper.describeClipboard()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Cancel, back, or a failed save leaves pointSaved false. The activity is reset only if
        // its current request carries the clipboard request code, so other requests are left
        // untouched.
        if (!pointSaved) {
            val getPointActivity = (hostActivity as LocationPickerActivity?) ?: return
            // reset only a clipboard location request
            if (getPointActivity.request.requestCode == 10113) {
                getPointActivity.reset()
            }
        }
    }

    /**
     * CoordinateFormatter is tried first. Only when it returns null is MgrsCodec tried, and any
     * exception it throws is turned into a null result.
     */
    private fun parsePoint(text: String): TrackPoint? {
        // try to parse as coordinate
        val point = CoordinateFormatter.parse(text)
        if (point != null) {
            return point
        }

        // try to parse with alternative parser
        try {
            val coordinates = MgrsCodec.parse(text)
            return TrackPoint(coordinates.lat, coordinates.lon)
        } catch (e: Exception) { /* skip */ }

        return null
    }

    /**
     * Declared as an inner class so onDraw can read the dialog's editText, paints and parsePoint.
     */
    inner class TextPreview(context: Context) : View(context) {

        /**
         * Reused as the output buffer for getTextBounds on every draw.
         */
        private var textBounds: Rect = Rect()

        fun setBounds(textBounds: Rect) {
            this.textBounds = textBounds
        }

        override fun onDraw(c: Canvas) {
            super.onDraw(c)

            val value = editText!!.text.toString()
            Logger4.d("PointEditDialog", "  onDraw: $value")

            // format output data
            var text = ""
            var add = ""
            // Empty text shows the _no_text string, unparseable text shows invalid_value, and only
            // a parsed point is formatted as a latitude/longitude pair.
            if (value.isEmpty()) {
                text = ResourceHelper.getString(R.string._no_text)
            } else {
                val tp = parsePoint(value)
                when (tp) {
                    null -> text = ResourceHelper.getString(R.string.invalid_value)
                    else -> {
                        text = String.format("%s, %s",
                                CoordinateFormatter2.formatLatitude(tp.latitude),
                                CoordinateFormatter2.formatLongitude(tp.longitude))

                        if (ResourceHelper.getBool(R.bool.point_editable_z_coordinate) &&
                               tp.hasAltitude()) {
                            add = DisplayFormatter.altitudeFormatter().format(tp.altitude, false)
                        }
                    }
                }
            }

            var addVerticalOffset = 0
            // The altitude line is drawn only when the flag allows it and a non-blank altitude
            // string was produced. Otherwise the coordinate line stays centered.
            if (!ResourceHelper.getBool(R.bool.point_editable_z_coordinate) || add.isBlank()) {
                // no altitude, no vertical offset
                addVerticalOffset = 0
            } else {
                // add altitude inside dialog view
                altitudePaint.getTextBounds(add, 0, add.length, textBounds)
                val x = (width / 2).toFloat()
                // The altitude baseline sits 24 px below center plus half the text height. For
                // example, with a height of 100 and a text height of 20, y = 50 + 10 + 24 = 84.
                // The half height uses integer division, so a height of 21 adds 10.
                val y = (height / 2).toFloat() + (textBounds.bottom - textBounds.top) / 2 + 24
                c.drawText(add, x, y, altitudePaint)

                addVerticalOffset = 24
            }

            // add coordinates inside dialog view
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            val x = (width / 2).toFloat()
            // With altitude present, the coordinate line moves up by 24. With a height of 100 and
            // a text height of 20, y = 50 + 10 - 24 = 36. Without altitude it is 60.
            val y = (height / 2).toFloat() + (textBounds.bottom - textBounds.top) / 2 - addVerticalOffset
            c.drawText(text, x, y, textPaint)
        }
    }
}
