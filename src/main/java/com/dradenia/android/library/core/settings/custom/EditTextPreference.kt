package com.dradenia.android.library.core.settings.custom

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.preference.Preference
import com.dradenia.android.library.core.R
import common.CustomDialog
import o.DisplayFormatter
import common.InputHelper
import o.NumberParser
import common.SimpleTextWatcher
import common.SummaryFormatter
import common.UnitDefinition
import common.createLinearLayout
import common.dimen
import common.getStringPreference
import common.getStringRes
import common.getUnit
import common.isValid
import common.setInputPadding
import common.setUnit
import common.showError

/**
 * Editable text preference
 */
open class EditTextPreference(
        context: Context
) : PreferenceEx(context), Preference.OnPreferenceClickListener, SimpleTextWatcher {

    /**
     * Supported modes how input fields works and supported value validation
     */
    enum class InputMode {
        IGNORE,
        TEXT,
        TEXT_MULTI,
        PIXELS,
        PERCENT,
        UNIT,
        INTEGER,
        DECIMAL,
    }

    /** The input modes of values with a unit, under the name some settings use. */
    object UnitType {
        @JvmField val PIXELS = InputMode.PIXELS
        @JvmField val PERCENT = InputMode.PERCENT
    }

    /** The input modes of values with a unit, as the display formatters some settings name. */
    object DISPLAY_FORMATTER {
        @JvmField val PIXELS = InputMode.PIXELS
        @JvmField val PERCENT = InputMode.PERCENT
    }

    /**
     * Inflated once and reused for every dialog; a View may have only one parent, so each click
     * detaches it from the previous dialog before it is attached again.
     */
    private val wrapper = createLinearLayout(context).apply {
        View.inflate(context, R.layout.view_edit_text, this)
    }

    /**
     * Input field
     */
    val editText = (wrapper.getChildAt(0) as EditText).apply {
        // Validation while typing happens only in PIXELS, PERCENT and UNIT modes; INTEGER and
        // DECIMAL are checked only when Set is pressed.
        addTextChangedListener(this@EditTextPreference)
    }


    /**
     * Available unit handler
     */
    var unitExtractor: UnitDefinition? = null
        private set


    /**
     * Current value
     */
    private var textValue = ""

    /**
     * Current text input mode
     */
    private lateinit var inputMode: InputMode

    /**
     * Default summary formatting; setFormatter replaces it and refreshes the summary.
     */
    private var formatter: (String) -> CharSequence = { formatValue(it) }


    /**
     * `true` if [editText] should carry raw text input without validation,
     * `false` otherwise.
     */
    private var rawText = false

    /**
     * Min value, used in case, that [editText] contains value
     */
    var minValue = Double.NEGATIVE_INFINITY
        @JvmName("assignMinValue")
        set(value) {
            field = value
            rangeSet = true
        }

    /**
     * Recommended minimal value
     */
    private var recommendedMin = Double.NEGATIVE_INFINITY

    /**
     * Max value, used in case, that [editText] contains value
     */
    var maxValue = Double.POSITIVE_INFINITY
        @JvmName("assignMaxValue")
        set(value) {
            field = value
            rangeSet = true
        }

    /**
     * If true, then [minValue] or [maxValue] is set
     */
    private var rangeSet = false


    /**
     * Gives the lateinit inputMode a value before any summary is built; IGNORE produces an empty
     * summary.
     */
    init {
        // set default mode
        setInputMode(InputMode.IGNORE)

        // set click listener
        onPreferenceClickListener = this
    }

    /**
     * @return true if current input value should be checked while typing
     */
    private val isValueMode: Boolean
        get() = when (inputMode) {
            InputMode.PIXELS,
            InputMode.PERCENT,
            InputMode.UNIT -> true
            else -> false
        }

    /**
     * Current numerical value in input field. Throws exception in case, that current mode
     * is not numerical.
     */
    private val value: Double
        get() = when (inputMode) {
            // PIXELS and INTEGER read the text as Int. PERCENT divides by 100, so typing "25"
            // yields 0.25. Text modes throw here.
            InputMode.PIXELS -> NumberParser.getInt(editText.text.toString()).toDouble()
            InputMode.PERCENT -> (NumberParser.getFloat(editText.text.toString()) / 100f).toDouble()
            // UNIT needs unitExtractor, which setUnit assigns together with the mode.
            InputMode.UNIT -> editText.getUnit(unitExtractor!!)

            InputMode.INTEGER -> NumberParser.getInt(editText.text.toString()).toDouble()
            InputMode.DECIMAL -> NumberParser.getFloat(editText.text.toString()).toDouble()

            else -> throw IllegalStateException("Unable to get value from current input type")
        }

    /**
     * Set minimal value for input. Sets [rangeSet] as true.
     */
    fun setMinValue(value: Double) {
        minValue = value
        // Setting either bound enables range checks; the other bound stays infinite.
        rangeSet = true
    }

    /**
     * Set new recommended minimal value. Range between [minValue] and [maxValue] is not ensured.
     */
    fun setRecommendedMin(value: Double) {
        recommendedMin = value
    }

    /**
     * Set max value for input. Sets [rangeSet] as true.
     */
    fun setMaxValue(value: Double) {
        maxValue = value
        rangeSet = true
    }

    /**
     * Set if [editText] should carry raw text input.
     */
    fun setRawText(rawText: Boolean) {
        this.rawText = rawText
    }

    override fun summaryFor(summary: CharSequence): CharSequence = when(inputMode) {
        InputMode.IGNORE -> ""
        else -> SummaryFormatter.format(context, formatter(textValue), summary)
    }

    /**
     * Provide custom formatter for final string, that will be set at `summary`.
     */
    fun setFormatter(formatter: (String) -> CharSequence) {
        this.formatter = formatter
        refreshSummary()
    }

    /** Formatter of the summary, the same as [setFormatter]. */
    var textFormatter: (String) -> CharSequence
        get() = formatter
        set(value) = setFormatter(value)

    /** The text may have several lines. */
    var allowMultiLine: Boolean
        get() = editText.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE != 0
        set(value) {
            editText.inputType = if (value) {
                editText.inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            } else {
                editText.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE.inv()
            }
            editText.isSingleLine = !value
        }

    /**
     * Set type of input text
     */
    fun setInputMode(inputMode: InputMode) {
        // Switching to UNIT here leaves unitExtractor unchanged; setUnit sets both.
        this.inputMode = inputMode

        when (inputMode) {
            InputMode.DECIMAL ->
                editText.inputType = InputType.TYPE_CLASS_NUMBER or
                        InputType.TYPE_NUMBER_FLAG_DECIMAL

            InputMode.INTEGER -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            InputMode.PERCENT -> editText.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_SIGNED

            InputMode.PIXELS -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            InputMode.TEXT_MULTI -> editText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT

            else -> editText.inputType = InputType.TYPE_CLASS_TEXT
        }

        refreshSummary()
    }

    /**
     * Mode of the input, same as [setInputMode]; callers name it under several names.
     */
    var inputType: InputMode
        get() = inputMode
        @JvmName("assignInputType")
        set(value) = setInputMode(value)

    var sizeUnit: InputMode
        get() = inputMode
        set(value) = setInputMode(value)

    fun setInputType(inputMode: InputMode) = setInputMode(inputMode)

    fun setMode(inputMode: InputMode) = setInputMode(inputMode)

    fun setValueType(inputMode: InputMode) = setInputMode(inputMode)

    fun setDisplayFormatter(inputMode: InputMode) = setInputMode(inputMode)

    fun setUnit(inputMode: InputMode) = setInputMode(inputMode)

    /**
     * Set proper unit
     */
    fun setUnit(unit: UnitDefinition) {
        inputMode = InputMode.UNIT
        unitExtractor = unit
        // Precision 0 gives an integer keyboard; any other precision allows a decimal point.
        when (unit.precision) {
            0 -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            else -> editText.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        refreshSummary()
    }

    /** The same as [setUnit]. */
    fun setUnitConverter(unit: UnitDefinition) = setUnit(unit)

    /** The same as [setUnit]. */
    fun write(unit: UnitDefinition) = setUnit(unit)

    /**
     * Show dialog for editing the value.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        // remove wrapper from default position
        (wrapper.parent as ViewGroup?)?.removeView(wrapper)

        // prefill data (possible auto-input)
        when (inputMode) {
            InputMode.PIXELS -> {
                editText.setText(textValue)
                editText.setInputPadding(R.drawable.ic_label_pixel)
            }

            InputMode.PERCENT -> {
                // The stored value is a fraction and is shown as a whole percent: "0.25" appears
                // as "25".
                editText.setText(DisplayFormatter.formatPlain((NumberParser.getFloat(textValue) * 100f).toDouble(), 0))
                editText.setInputPadding(R.drawable.ic_label_percent)
            }

            InputMode.UNIT -> editText.setUnit(
                NumberParser.getDouble(textValue),
                unitExtractor!!,
                0,
            )

            else -> editText.setText(textValue)
        }
        // Runs after the text is set, so it sees the prefilled value.
        InputHelper.prepareInput(editText)

        // show dialog
        val builder = CustomDialog.Builder(context, true)
        builder.setTitle(title)
        builder.setView(wrapper, true)
        // The result of onSetValue is returned to the dialog; false means the value was rejected.
        builder.setPositiveButton(R.string.set) { dialog, _, _ -> onSetValue(this@EditTextPreference, dialog!!) }
        builder.setNegativeButton(R.string.cancel) { dialog, _, _ -> onCancel(dialog!!) }
        val dialog = builder.build(CustomDialog.Position.MIDDLE)

        // add top margin to the custom view
        val params = dialog.getCustomView().layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(0, dimen(R.dimen.component_padding_triple), 0, 0)
        dialog.getCustomView().layoutParams = params
        dialog.show()

        // allow dialog to open
        return true
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    /**
     * On restore, the current textValue is the fallback for the persisted string. A null default
     * or null result becomes "".
     */
    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        val value = when (restoreValue) {
            true -> getPersistedString(textValue)
            else -> defaultValue as String
        }
        setTextValue(value ?: "")
    }

    override fun shouldDisableDependents(): Boolean {
        // Empty text disables dependent preferences.
        val disable = TextUtils.isEmpty(textValue)
        return disable || super.shouldDisableDependents()
    }

    override fun afterTextChanged(s: Editable) {
        if (isValueMode) {
            checkRange(value)
        }
    }

    /**
     * Provide proper String value and set new current text
     */
    fun setTextValue(value: String) {
        // Dependents are notified only when the disabled state actually flips.
        val wasBlocking = shouldDisableDependents()
        textValue = value
        persistString(value)
        val isBlocking = shouldDisableDependents()
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking)
        }
    }

    private fun formatValue(text: String): CharSequence = when (inputMode) {
        // Examples: PIXELS "12" gives "12 px", PERCENT "0.25" gives "25 %", INTEGER "7.0" goes
        // through getInt.
        InputMode.PIXELS -> "$text px"

        InputMode.PERCENT ->
            DisplayFormatter.formatPlain((NumberParser.getFloat(text) * 100f).toDouble(), 0) + " %"

        InputMode.UNIT -> unitExtractor!!.format(NumberParser.getDouble(text))

        InputMode.INTEGER -> NumberParser.getInt(text).toString()

        else -> text
    }

    /**
     * Validate value against defined range and show error on the input field if needed.
     */
    private fun checkRange(value: Double): Boolean {
        // check for common issues
        if (rangeSet) {
            // check minimum
            if (value < minValue) {
                editText.showError(
                    getStringRes(
                        R.string.value_below_minimum_X,
                        formatValue(minValue.toString())
                    )
                )
                return false
            }

            // check maximum
            if (value > maxValue) {
                editText.showError(
                    getStringRes(
                        R.string.value_above_maximum_X,
                        formatValue(maxValue.toString())
                    )
                )
                return false
            }

            // check validity
            if (!value.isValid() && !rawText) {
                editText.showError(R.string.invalid_value)
                return false
            }

            // if out of defined range by minimum, throw the warning
            if (recommendedMin > minValue && recommendedMin < maxValue) {
                if (value < recommendedMin) {
                    // ... it shouldn't block as it's still in the right range, but let's let them know
                    editText.showError(
                        getStringRes(
                            R.string.value_below_recommended_minimum_X,
                            formatValue(recommendedMin.toString())
                        )
                    )
                }
            }

            // Reaching this point after a recommended-minimum warning still accepts the value.
            return true
        }

        // Without a range, zero is rejected unless raw text is allowed.
        if (value == 0.0 && !rawText) {
            editText.showError(R.string.invalid_value)
            return false
        }

        return true
    }

    private companion object {
        /**
         * This is called by the editor
         */
        fun onSetValue(pref: EditTextPreference, dialog: CustomDialog): Boolean {
            val value = when (pref.inputMode) {
                InputMode.PIXELS, InputMode.INTEGER -> {
                    // check min and max values
                    val value = pref.value
                    if (pref.checkRange(value)) {
                        // Stored as a Double string: "12" is stored as "12.0".
                        value.toString()
                    } else {
                        return false
                    }
                }

                InputMode.PERCENT, InputMode.DECIMAL -> {
                    // check min and max values
                    val value = pref.value
                    if (pref.checkRange(value)) {
                        // PERCENT stores the fraction: "25" is stored as "0.25", matching the ×100
                        // in prefill and formatValue.
                        value.toString()
                    } else {
                        return false
                    }
                }

                InputMode.UNIT -> {
                    // check min and max values
                    val value = pref.value
                    if (pref.checkRange(value)) {
                        // Precision 0 keeps 0 decimals; otherwise one extra digit is kept, so
                        // precision 2 stores 3 decimals.
                        val decimals = pref.unitExtractor!!.precision.let {
                            if (it == 0) 0 else it + 1
                        }
                        DisplayFormatter.formatPlain(value, decimals)
                    } else {
                        return false
                    }
                }

                else ->
                    if (pref.rawText) {
                        pref.editText.text.toString()
                    } else {
                        // A null result aborts the save and returns false.
                        pref.editText.getStringPreference()
                    }
            } ?: return false

            // notify about change
            return if (pref.callChangeListener(value)) {
                // change value and set validation result
                val wasBlocking = pref.shouldDisableDependents()
                if (pref.shouldPersist()) {
                    pref.persistString(value)
                }
                pref.textValue = value
                val isBlocking = pref.shouldDisableDependents()
                if (isBlocking != wasBlocking) {
                    pref.notifyDependencyChange(isBlocking)
                }
                pref.refreshSummary()
                true
            } else {
                // mark input as invalid
                pref.editText.showError()
                false
            }
        }

        fun onCancel(dialog: CustomDialog): Boolean {
            // Cancel stores nothing; the edited text is replaced by the stored value on the next
            // open.
            return true
        }
    }
}
