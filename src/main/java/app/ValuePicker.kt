package app

import o.FabHelper

import o.ThemeColors
import o.IconFactory
import o.NumberParser
import o.DisplayFormatter

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.android.library.core.R

class ValuePicker @JvmOverloads constructor(

    /**
     * Root view for this picker.
     */
    private val rootView: View,

    /**
     * Object title. Default is none.
     */
    private val title: CharSequence? = null,

    /**
     * If dialog is editable or not.
     */
    private val editable: Boolean = false
) {

    /**
     * Root view of current dialog.
     */
    val view get() = rootView

    /**
     * Get amount of size that is selected now.
     */
    val value: Double get() {
        return when (valueType) {
            // The value is parsed back from the shown text, so it carries only the precision that
            // format() wrote.
            PickerType.INTEGER -> NumberParser.parseInt(editor.text()).toDouble()
            PickerType.DECIMAL -> NumberParser.parseDouble(editor.text())
            PickerType.PERCENT -> {
                // PERCENT text carries the " %" suffix added by format(), e.g. "45 %" is read as
                // 45.0.
                val txt = editor.text().replace(
                    " %",
                    "",
                    false)
                NumberParser.parseInt(txt).toDouble()
            }
        }
    }

    /**
     * Listener for value changes.
     */
    private var listener: ValueChangeListener? = null

    // dialog components
    private val captionView: TextView? = rootView.findViewById(R.id.text_view_caption)
    private val descriptionView: TextView? = rootView.findViewById(R.id.text_view_description)
    private val sizeLessButton: ImageButton = rootView.findViewById(R.id.image_button_size_less)
    private val sizeMoreButton: ImageButton = rootView.findViewById(R.id.image_button_size_more)

    /**
     * Created only in configure(), so value, setValue and setEnabled throw until configure() has
     * run once.
     */
    private lateinit var editor: ValueEditor

    // local parameters
    private var minValue = 0.0
    private var maxValue = 0.0
    private var step = 0.0
    private var valueType = PickerType.INTEGER

    /**
     * Property initializers and init blocks run in declaration order, so this block must stay
     * below the captionView lookup or setCaption would see it unset.
     */
    init {
        // set basic texts & visibility
        setCaption(title)
    }

    /**
     * Set listener for value changes.
     * @param listener listener to notify
     */
    fun setOnValueChangeListener(listener: ValueChangeListener) {
        this.listener = listener
    }

    /** Same as [setOnValueChangeListener]. */
    fun setValueChangeListener(listener: ValueChangeListener) = setOnValueChangeListener(listener)

    /**
     * Shows this picker above the rows of [adapter]'s list (as its header).
     */
    fun setAdapter(adapter: o.MenuAdapter) {
        adapter.setHeader(view)
    }

    /**
     * Set amount of size that is selected now.
     * @param value value to set
     */
    fun setValue(value: Double) {
        // Keeps the current bounds, step and type; configure() also builds a new editor and sets
        // the button icons again.
        configure(minValue, maxValue, step, value, valueType)
    }

    /**
     * Set caption of current dialog.
     * @param text title to apply
     */
    fun setCaption(text: CharSequence?) {
        // The caption view may be absent from the layout, in which case captions are ignored.
        if (captionView == null) {
            return
        }
        if (TextChecks.hasText(text)) {
            captionView.text = text
            captionView.visibility = View.VISIBLE
        } else {
            captionView.visibility = View.GONE
        }
    }

    /**
     * Set description for current dialog.
     * @param text description to apply
     */
    fun setDescription(text: CharSequence?) {
        if (descriptionView == null) {
            return
        }
        // Blank text such as "  " also hides the description.
        if (text == null || text.isBlank()) {
            // description is empty, hide it
            descriptionView.visibility = View.GONE
        } else {
            // set description text
            descriptionView.text = text
            descriptionView.visibility = View.VISIBLE
        }
    }

    /** Same as [configure], with the current [value] of any number type. */
    fun setRange(min: Double, max: Double, step: Double, value: Number, type: PickerType) =
        configure(min, max, step, value.toDouble(), type)

    fun configure(min: Double,
                  max: Double,
                  step: Double,
                  value: Double,
                  type: PickerType) {
        this.minValue = min
        this.maxValue = max
        this.step = step

        // fill type
        valueType = type

        // create editor
        editor = ValueEditor(editable)

        // apply value
        applyValue(value)

        // add icons
        IconFactory.fromResource(R.drawable.ic_minus)
            .tint(ThemeColors.iconColor())
            .into(sizeLessButton)
        IconFactory.fromResource(R.drawable.ic_add)
            .tint(ThemeColors.iconColor())
            .into(sizeMoreButton)
    }

    private fun applyValue(value: Double) {
        // check value config
        val checkedValue = when {
            value < minValue -> minValue
            value > maxValue -> maxValue
            else -> value
        }

        // update view
        editor.setText(editor.format(checkedValue))

        // update buttons
        TouchHelper.PressListener.attach(sizeLessButton, object : TouchHelper.PressListener() {
            override fun onClick() = decrease(step)
            // A long press moves ten steps, e.g. step 0.5 moves by 5.0.
            override fun onLongClick() = decrease(step * 10)
        })
        TouchHelper.PressListener.attach(sizeMoreButton, object : TouchHelper.PressListener() {
            override fun onClick() = increase(step)
            override fun onLongClick() = increase(step * 10)
        })
        // When min equals max the first branch matches, so only the less button is disabled here.
        sizeLessButton.isEnabled = true
        sizeMoreButton.isEnabled = true
        if (checkedValue == minValue) {
            sizeLessButton.isEnabled = false
        } else if (checkedValue == maxValue) {
            sizeMoreButton.isEnabled = false
        }
    }

    private fun decrease(value: Double) {
        // check if decrement is possible
        val currentValue = this.value
        // Exact comparison works because clamping stores minValue itself rather than a computed
        // difference.
        if (currentValue == minValue) {
            return
        }

        // check sanity of new value
        var newValue = currentValue - value
        // Clamp so a step never passes the bound, e.g. min 0, value 3, step 5 gives 0.
        if (newValue < minValue) {
            newValue = minValue
        }

        // update state of buttons
        sizeLessButton.isEnabled = newValue != minValue
        sizeMoreButton.isEnabled = true

        // apply value to dialog
        editor.setText(editor.format(newValue))

        notifyListener()
    }

    private fun increase(value: Double) {
        // check if increment is possible
        val currentValue = this.value
        if (currentValue == maxValue) {
            return
        }

        // check sanity of new value
        var newValue = currentValue + value
        // Clamp so a step never passes the bound, e.g. max 10, value 8, step 5 gives 10.
        if (newValue > maxValue) {
            newValue = maxValue
        }

        // update state of buttons
        sizeLessButton.isEnabled = true
        sizeMoreButton.isEnabled = newValue != maxValue

        // apply value to dialog
        editor.setText(editor.format(newValue))

        notifyListener()
    }

    private fun notifyListener() {
        // refresh state of views
        setEnabled(true)

        // notify listener
        listener?.onValueChanged(this, value)
    }

    /**
     * Enable or disable current dialog.
     * @param enabled `true` to enable dialog
     */
    fun setEnabled(enabled: Boolean) {
        descriptionView?.isEnabled = enabled
        editor.setEnabled(enabled)

        // When enabled, a button stays off only while the value sits exactly on its bound.
        if (enabled) {
            val currentValue = value
            sizeLessButton.isEnabled = currentValue != minValue
            sizeMoreButton.isEnabled = currentValue != maxValue
        } else {
            sizeLessButton.isEnabled = false
            sizeMoreButton.isEnabled = false
        }
    }

    /**
     * LinearLayout implementation of value picker.
     * @param ctx container providing the context
     */
    fun createLayout(ctx: LayoutContext): LinearLayout {
        // create picker layout
        val llAll = LinearLayout(ctx.currentContext()).apply {
            orientation = LinearLayout.VERTICAL
            val topBottomPadding = DimenUtils.getPixels(R.dimen.component_padding_half)
            setPadding(0, topBottomPadding, 0, topBottomPadding)
        }
        ctx.prepareView(llAll)

        // add view with parameters
        llAll.addView(rootView, createLayoutParams())

        // return final layout
        return llAll
    }

    private fun createLayoutParams() : LinearLayout.LayoutParams {
        // get sizes
        val mainHeight = DimenUtils.getPixels(R.dimen.component_lists_single_line_with_avatar_height)
        val sidePadding = DimenUtils.getPixels(R.dimen.component_padding)

        // create layout params
        return LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, mainHeight).apply {
            setMargins(sidePadding, 0, sidePadding, 0)
        }
    }

    enum class PickerType {
        INTEGER,
        DECIMAL,
        PERCENT
    }

    /** [PickerType] and [ValueChangeListener] under the names the line style editor uses. */
    typealias ValueType = PickerType
    typealias OnValueChangedListener = ValueChangeListener

    private inner class ValueEditor(private val editable: Boolean) {

        private val textView: TextView = view.findViewById<TextView>(R.id.text_view_size).apply {
            // Exactly one of the text view and the edit field is visible, chosen by the editable
            // flag.
            FabHelper.setVisible(this, !editable)
        }

        private val editText: EditText = view.findViewById<EditText>(R.id.edit_text_size).apply {
            FabHelper.setVisible(this, editable)

            // add listener for keyboard
            if (valueType == PickerType.DECIMAL) {
                inputType = InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearFocus()
                }
                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs after focus is cleared.
                return@setOnEditorActionListener false
            }

            // add text watcher listener
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val newValue = when (valueType) {
                        PickerType.INTEGER -> NumberParser.parseInt(s.toString()).toDouble()
                        PickerType.DECIMAL -> NumberParser.parseDouble(s.toString())
                        PickerType.PERCENT -> {
                            val txt = s.toString().replace(
                                " %",
                                "",
                                false)
                            NumberParser.parseInt(txt).toDouble()
                        }
                    }

                    // check sane
                    if (newValue in minValue..maxValue) {
                        sizeLessButton.isEnabled = newValue - step >= minValue
                        sizeMoreButton.isEnabled = newValue + step <= maxValue
                        // notifyListener() calls setEnabled(true), which sets both buttons again
                        // by comparing the value with the bounds.
                        notifyListener()
                    } else {
                        // check length
                        var clamped = if (newValue > maxValue) {
                            maxValue
                        } else {
                            newValue
                        }
                        clamped = if (clamped < minValue) {
                            minValue
                        } else {
                            clamped
                        }
                        this@ValueEditor.setText(format(clamped))

                    }
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }

        fun text(): String {
            // Reads from whichever of the two views is shown for the editable flag.
            return (if (editable) editText.text else textView.text).toString()
        }

        fun setText(txt: String) {
            if (editable) {
                // Skipping identical text matters because setText fires afterTextChanged again;
                // the check stops the clamping watcher from rewriting the same text in a loop.
                if (editText.text.toString() != txt) {
                    editText.setText(txt)
                }
            } else {
                textView.text = txt
            }
        }

        fun setEnabled(enabled: Boolean) {
            if (editable) {
                editText.isEnabled = enabled
            } else {
                textView.isEnabled = enabled
            }
        }

        fun format(value: Double) = when (valueType) {
            // toInt() truncates toward zero, e.g. 2.7 shows as "2" and -2.7 as "-2".
            PickerType.INTEGER -> value.toInt().toString()
            PickerType.DECIMAL -> DisplayFormatter.formatDecimal(value, 1, 1)
            PickerType.PERCENT -> NumberParser.parseInt(value).toString() + " %"
        }
    }

    companion object {
        /**
         * Create new instance of picker for given configuration. There is a listener
         * [ValueChangeListener] that depends on usage, but user have to assign it manually
         * later.
         * @param context current context
         * @param title caption label for the dialog
         * @param description description of item
         */
        fun create(context: Context, title: CharSequence?, description: CharSequence?) : ValuePicker {
            // create view
            val view = View.inflate(context, R.layout.view_panel_less_more_picker, null)

            // create object itself
            return ValuePicker(view, title, false).apply {
                setDescription(description)
            }
        }
    }

    interface ValueChangeListener {
        fun onValueChanged(picker: ValuePicker, value: Double)
    }
}
