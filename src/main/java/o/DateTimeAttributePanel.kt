/*
 * Shows a date attribute either as formatted read-only text or as a date-time editor with a clear
 * button, and switches between the two by mode. createView has to run first, because every other
 * method uses the lateinit views and editor it assigns. showValue pushes a value into both the
 * text and the editor, and validate turns the editor's state back into a Result. setMode reads the
 * current value through validate(false) and then shows or hides views. The inner editor subclass
 * updates the state and the clear button on each date change, treating timeMillis as "no date".
 */
package o

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Date

class DateTimeAttributePanel(mode: PanelConfig, i: Int, o1: Any?) : AttributePanel(mode, i, o1) {

    /**
     * Always 0, and used as the "no date" marker: an editor time equal to it means the date is
     * unset, and both the clear button and showValue write it to empty the editor.
     */
    private val timeMillis = 0L

    private lateinit var valueView: TextView
    private lateinit var editor: DateTimeEditor
    private lateinit var container: LinearLayout
    private lateinit var clearButton: ImageButton

    override fun createView(inflater: LayoutInflater): ViewGroup {
        val container = inflater.inflate(com.dradenia.locus.core.gis.R.layout.view_attribute_panel_date_time, null) as LinearLayout

        valueView = container.findViewById(com.dradenia.locus.core.R.id.text_view_value)
        // LinkMovementMethod lets links inside the formatted text respond to taps.
        valueView.movementMethod = LinkMovementMethod.getInstance()

        // editor for the date and time value
        this.container = container.findViewById(com.dradenia.locus.core.gis.R.id.linear_layout_date_time_container)
        // DateListener is an inner class so that it can reach timeMillis, clearButton and
        // currentItem() of this panel.
        editor = DateListener(inflater.context, this.container)
        editor.setEmptyAllowed(true)

        clearButton = container.findViewById(com.dradenia.locus.core.gis.R.id.image_button_clear)
        // Clearing only writes timeMillis into the editor; when onDateChanged sees that time with
        // z false, it sets NOT_SET and greys out the button.
        clearButton.setOnClickListener { editor.setTime(timeMillis) }
        return container
    }

    /**
     * A VALID editor yields its time as a Date. NOT_SET counts as a valid empty value only when
     * there is a current item that is not hidden. Every other case is invalid, and only when z is
     * true is the editor also marked INVALID, so silent checks leave its look unchanged.
     */
    override fun validate(z: Boolean): AttributePanel.Result {
        if (editor.getState() == DateTimeEditor.State.VALID) {
            return AttributePanel.Result.valid(Date(editor.getTime()))
        }

        if (editor.getState() == DateTimeEditor.State.NOT_SET) {
            val item = currentItem()
            if (item != null && !item.isHidden) {
                return AttributePanel.Result.valid(null)
            }
        }

        if (z)
            editor.setState(DateTimeEditor.State.INVALID)

        return AttributePanel.Result.invalid()
    }

    override fun showValue(o1: Any?) {
        // The text goes through the DATE formatter whatever type the value has; only a Date
        // reaches the editor as a time.
        valueView.text = AttributeType.DATE.formatter().format(o1, null) as CharSequence?

        if (o1 is Date) {
            editor.setTime(o1.time)
        } else {
            // The state is set before the time so that a non-Date value leaves the editor empty at
            // timeMillis.
            editor.setState(DateTimeEditor.State.NOT_SET)
            editor.setTime(timeMillis)
        }
    }

    override fun setMode(mode: AttributePanel.Mode) {
        // validate(false) takes the current value without flagging the editor as invalid; an
        // invalid or unset editor gives null.
        val result = validate(false)
        val value = if (result.isValid()) result.value() else null

        when (mode) {
            AttributePanel.Mode.NORMAL -> {
                // normal mode
                val hideMode = value == null || (value is Date && value.time == timeMillis)
                        || currentItem()?.visibility() == AttributeItem.Visibility.HIDDEN

                // The panel disappears when there is no value, when the date equals timeMillis (so
                // Date(0) hides just like null), or when the item is HIDDEN.
                if (hideMode) {
                    setViewVisibility(View.GONE)
                } else {
                    // showValue is called again with the validated value, so the text shows what
                    // the editor currently holds.
                    showValue(value)
                    setViewVisibility(View.VISIBLE)

                    // hide the editor
                    ViewVisibility.hide(container)
                    ViewVisibility.hide(clearButton)
                    // show the formatted value
                    ViewVisibility.show(valueView)
                }
            }

            AttributePanel.Mode.EDIT -> {
                // Without a current item the panel stays visible, because null is not HIDDEN, but
                // the editor is not editable, because null is not EDITABLE.
                setViewVisibility(if (currentItem()?.visibility() == AttributeItem.Visibility.HIDDEN) View.GONE else View.VISIBLE)
                // show the editor instead of the formatted value
                ViewVisibility.hide(valueView)
                ViewVisibility.show(container)
                ViewVisibility.show(clearButton)
                // apply editable
                editor.setEditable(currentItem()?.visibility() == AttributeItem.Visibility.EDITABLE)
                val ci = currentItem()
                // Each switch into EDIT overwrites the editor with the current time while the item
                // is a checked CheckableItem.
                if (ci is CheckableItem && ci.isChecked) {
                    editor.setTime(Date().time)
                }
            }

            else -> {}
        }
    }

    inner class DateListener(context: Context, layout: LinearLayout) :
        DateTimeEditor(context, layout, false) {

        override fun onDateChanged(calendar: Calendar, z: Boolean) {
            // Only a time equal to timeMillis with z false counts as unset; with z true even that
            // time is taken as a real date.
            if (calendar.timeInMillis == timeMillis && !z) {
                // this is same value as default - this means, time is not set
                setState(DateTimeEditor.State.NOT_SET)
                clearButton.isEnabled = false
                clearButton.setColorFilter(ThemeColors.DISABLED.value())
            } else {
                // proper date value
                setState(DateTimeEditor.State.VALID)
                val item = currentItem()
                // The clear button is enabled only when there is a current item that is not
                // hidden, and it is tinted with the disabled colour otherwise.
                clearButton.isEnabled = !(item == null || item.isHidden)

                if (clearButton.isEnabled) {
                    clearButton.clearColorFilter()
                } else {
                    clearButton.setColorFilter(ThemeColors.DISABLED.value())
                }
            }
            // The superclass is notified only after the state and the button have been updated.
            super.onDateChanged(calendar, z)
        }
    }
}
