/*
 * Backs a date attribute row with two faces: a read-only text view for NORMAL mode, and a
 * date-only DateTimeEditor with a clear button for EDIT mode. The editor's inner subclass turns
 * each date change into a VALID or NOT_SET state and sets the clear button's enabled state and
 * tint; the clear button resets the editor to defaultTime. readValue then maps the editor state to
 * a Date, a null value or an empty Result. createView must run first, since every view field is
 * lateinit.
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
import com.dradenia.locus.core.gis.R
import java.util.Calendar
import java.util.Date

internal class DateTimeAttributeState(
    config: AttributeConfig,
    kind: Int,
    value: Any?
) : AttributeState(config, kind, value) {

    private inner class DateTimeChangeHandler(
        context: Context,
        layout: LinearLayout
    ) : DateTimeEditor(context, layout, false) {

        override fun onDateChanged(calendar: Calendar, fromUser: Boolean) {
            // A programmatic change that lands exactly on defaultTime counts as cleared (NOT_SET,
            // clear button greyed out); a user who picks that same instant, or any change to
            // another time, counts as VALID.
            val onDate = calendar.timeInMillis == defaultTime
            if (onDate && !fromUser) {
                setState(State.NOT_SET)
                clearButton.isEnabled = false
                clearButton.setColorFilter(TintColors.DISABLED.color())
            } else {
                setState(State.VALID)
                // The clear button is usable only when an attribute exists and reports itself as
                // not locked; a missing attribute leaves it disabled and tinted.
                clearButton.isEnabled = attribute()?.isLocked() == false
                if (clearButton.isEnabled) {
                    clearButton.clearColorFilter()
                } else {
                    clearButton.setColorFilter(TintColors.DISABLED.color())
                }
            }
            super.onDateChanged(calendar, fromUser)
        }
    }

    /**
     * Millisecond value 0 stands for no date: the clear button and setValue with a non-Date both
     * move the editor here, and NORMAL mode hides a value equal to it.
     */
    private var defaultTime = 0L
    private lateinit var containerLayout: LinearLayout
    private lateinit var valueView: TextView
    private lateinit var dateTimeEditor: DateTimeEditor
    private lateinit var clearButton: ImageButton

    override fun createView(inflater: LayoutInflater): ViewGroup = inflater.inflate(R.layout.view_attribute_panel_date_time, null)
        .let {
            val rootView = it as LinearLayout
            valueView = rootView.findViewById(com.dradenia.locus.core.R.id.text_view_value)
            valueView.movementMethod = LinkMovementMethod.getInstance()
            containerLayout = rootView.findViewById(R.id.linear_layout_date_time_container)
            // Only the date part is offered for editing; time input is switched off.
            dateTimeEditor = DateTimeChangeHandler(inflater.context, containerLayout).apply {
                setDateEnabled(true)
                setTimeEnabled(false)
            }

            //  configure clear button
            clearButton = rootView.findViewById(R.id.image_button_clear)
            // Resets the editor to defaultTime, the value that onDateChanged treats as not set.
            clearButton.setOnClickListener { dateTimeEditor.setTime(defaultTime) }
            rootView
        }

    /**
     * VALID yields a Date, NOT_SET yields a valid null only for an unlocked attribute, and any
     * other state yields an empty Result; when markInvalid is true, failures also flag the editor
     * INVALID.
     */
    override fun readValue(markInvalid: Boolean): Result = when (dateTimeEditor.state()) {
        DateTimeEditor.State.VALID -> Result.of(Date(dateTimeEditor.getTime()))
        DateTimeEditor.State.NOT_SET -> {
            //  it's ok if it wasn't set yet and it's not locked
            attribute()
                ?.takeIf { !it.isLocked() }
                ?.let { Result.of(null) }
                ?: run {
                    // A locked attribute, or no attribute at all, turns an unset date into an
                    // error.
                    if (markInvalid) {
                        dateTimeEditor.setState(DateTimeEditor.State.INVALID)
                    }
                    Result.empty()
                }
        }
        else -> {
            if (markInvalid) {
                dateTimeEditor.setState(DateTimeEditor.State.INVALID)
            }
            Result.empty()
        }
    }

    override fun setValue(value: Any?) {
        // The text view is refreshed for every value, non-dates included, before the editor is
        // updated.
        valueView.text = ValueFormat.DATE_ONLY.formatter().format(value, context = null)
        when (value) {
            is Date -> dateTimeEditor.setTime(value.time)
            else -> {
                // Any non-Date value, null included, is treated as no date: the editor becomes
                // NOT_SET and is positioned at defaultTime.
                dateTimeEditor.setState(DateTimeEditor.State.NOT_SET)
                dateTimeEditor.setTime(defaultTime)
            }
        }
    }

    override fun applyMode(mode: Mode) {
        when (mode) {
            Mode.NORMAL -> {
                //  disable editation of the item
                val value = readValue(false).takeIf { it.isValid() }?.value()
                if (value == null || (value is Date && value.time == defaultTime) ||
                    attribute()?.visibility() == AttributeItem.Visibility.HIDDEN
                ) {
                    setRowVisibility(View.GONE)
                } else {
                    setValue(value)
                    setRowVisibility(View.VISIBLE)
                    containerLayout.hide()
                    clearButton.hide()
                    valueView.show()
                }
            }

            Mode.EDIT -> {
                // In EDIT the row is hidden only for a HIDDEN attribute; a missing attribute keeps
                // it visible.
                setRowVisibility(
                    attribute()?.visibility()
                        ?.takeIf { it == AttributeItem.Visibility.HIDDEN }
                        ?.let { View.GONE }
                        ?: View.VISIBLE
                )
                valueView.hide()
                containerLayout.show()
                clearButton.show()  // will be activated based on state
                // Editing is allowed only for attributes whose visibility is EDITABLE.
                dateTimeEditor.setEditable(
                    attribute()?.visibility() == AttributeItem.Visibility.EDITABLE
                )

                (attribute() as? DateAttributeItem)
                    ?.takeIf { it.hasDateValue() }
                    ?.let {
                        // For a DateAttributeItem whose hasDateValue() is true, entering EDIT
                        // moves the editor to the current time, replacing whatever it held.
                        dateTimeEditor.setTime(Date().time)
                    }
            }

            else -> {
                //  nothing to do here
            }
        }
    }
}
