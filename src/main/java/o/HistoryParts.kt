package o

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText

/*
 * What o/AutoCompleteHistory.kt and o/HistoryAdapter.kt name and no file holds: a text of the
 * history, the holder of its row, and the setup of the text field.
 */

/** Holder of the row of a history text: the suggestions' row of [common.ItemAdapter]. */
typealias HistoryViewHolder = common.ItemAdapter.Holder

/** One text of a field's history, its [value]; [id] is the ID of its row. */
class HistoryItem(val id: Long, populate: HistoryItem.() -> Unit = {}) {

    var value: Any? = null

    /** The text, as the field takes it back. */
    val text: String
        get() = value?.toString() ?: ""

    init {
        populate(this)
    }

    override fun toString(): String = text
}

/**
 * Setup of a text field from its [Options]: its text and hint, the longest text it takes, and when
 * it shows an icon that clears it.
 */
object TextFieldBinder {

    /** When the clear icon shows: never, or while the field holds text. */
    enum class ClearMode { NEVER, EDITING }

    class Options {
        var text: CharSequence = ""
        var hint: CharSequence = ""
        /** Longest text taken, 0 for no limit. */
        var maxLength = 0
        var clearMode = ClearMode.NEVER
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bind(input: EditText, options: Options) {
        input.setText(options.text)
        input.hint = options.hint
        if (options.maxLength > 0) {
            input.filters = arrayOf(InputFilter.LengthFilter(options.maxLength))
        }
        if (options.clearMode != ClearMode.EDITING) {
            return
        }
        val icon = input.context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)
        val showIcon = {
            input.setCompoundDrawablesWithIntrinsicBounds(null, null, if (input.text.isNotEmpty()) icon else null, null)
        }
        showIcon()
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showIcon()
        })
        // a touch released on the icon clears the text
        input.setOnTouchListener { _, e ->
            val shown = input.compoundDrawables[2]
            if (shown != null && e.action == MotionEvent.ACTION_UP
                    && e.x >= input.width - input.paddingRight - shown.intrinsicWidth) {
                input.setText("")
                true
            } else {
                false
            }
        }
    }
}
