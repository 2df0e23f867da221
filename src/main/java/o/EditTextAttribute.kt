/*
 * Shows one attribute as a read-only text in NORMAL state and as an editable auto-complete field
 * in EDIT state, switching between them in setState. createView inflates both views, sets the
 * keyboard type for the attribute type and builds, but does not attach, the watcher that reports
 * each changed text to owner.mode().update. readValue turns the field's text into a typed value;
 * setValue writes a value into both views. createView must run before setValue, setState,
 * readValue or setOptions, because they use the lateinit views it assigns.
 */
package o

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import o.AttributeBase.Result
import o.AttributeBase.State
import o.AttributeMode.Options
import o.AttributeState.AttributeVisibility

internal class EditTextAttribute(
    private val owner: AttributeOwner,
    private val attribute: AttributeData,
    flags: Int,
    extra: Any?
) : AttributeBase(attribute.provider(), flags, extra) {

    private lateinit var editView: AutoCompleteTextView
    private lateinit var valueView: TextView
    private lateinit var attributeValue: AttributeValue
    private lateinit var textWatcher: TextWatcher
    /**
     * Last text the edit watcher saw, so it reports only real changes; setState(EDIT) resets it to
     * the current field text.
     */
    private var lastText: String? = null

    override fun createView(inflater: LayoutInflater): ViewGroup {
        val view = inflater.inflate(com.dradenia.locus.core.gis.R.layout.view_attribute_panel_edit_text, null) as LinearLayout
        // Taken once per createView and passed to every update the watcher sends.
        attributeValue = owner.source().attributeValue()

        valueView = view.findViewById(R.id.text_view_value)
        editView = view.findViewById(R.id.edit_text_value)
        // Choosing a suggestion writes its label into the field, which reaches the edit watcher if
        // setState(EDIT) attached it.
        editView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val adapter = editView.adapter as? ChoiceAdapter
            val selectedItem = adapter?.getItem(position)
            editView.setText(selectedItem?.label ?: "")
        }
        editView.hint = type()!!.hint
        // A threshold of 1 offers suggestions from the first typed character.
        editView.threshold = 1

        textWatcher = object : ValueWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val newText = s.toString()
                // Skips update calls when the text is the same as before, e.g. when setText writes
                // back identical text.
                if (lastText != newText) {
                    owner.mode().update(attribute, attributeValue, attributeKey(), newText)
                }
                lastText = newText
            }
        }

        applyInputType()

        return view
    }

    private fun applyInputType() {
        when (type()) {
            AttributeType.STRING -> {
                val flags = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                editView.inputType = flags
                editView.maxLines = 10
            }

            AttributeType.AUTONUMBERING,
            AttributeType.INTEGER -> {
                editView.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED

                // This listener is added on each applyInputType call; createView is its only
                // caller here.
                editView.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Empty text clears the error instead of showing one, so a blank field is
                        // not flagged.
                        if (s.isNotEmpty() && !StringMatcher.isInteger(s.toString())) {
                            ValidationErrors.show(
                                editView,
                                Loc.getString(com.dradenia.locus.core.gis.R.string.text_is_not_integer)
                            )
                        } else {
                            ValidationErrors.clear(editView)
                        }
                    }

                    override fun afterTextChanged(s: Editable) {}
                })
            }

            AttributeType.DOUBLE -> {
                val flags =
                    InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_SIGNED or
                            InputType.TYPE_NUMBER_FLAG_DECIMAL
                editView.inputType = flags
            }

            else -> {
                // do nothing
            }
        }
    }

    override fun readValue(fromView: Boolean): Result<Any?> {
        // With no text, a defined attribute state keeps the stored value (unchanged); otherwise
        // the value becomes null.
        val text = readText(fromView) ?: return when {
            attributeState()?.isDefined() == true -> Result.unchanged()
            else -> Result.of(null)
        }
        return when (type()) {
            AttributeType.STRING -> {
                Result.of(text)
            }

            AttributeType.INTEGER,
            AttributeType.AUTONUMBERING -> {
                // Only text read from the view is checked; the non-view path parses the text
                // directly.
                if (fromView && !StringMatcher.isInteger(text)) {
                    ValidationErrors.show(editView, Loc.getString(com.dradenia.locus.core.gis.R.string.text_is_not_integer))
                    return Result.unchanged()
                }
                Result.of(IntParser.parseInt(text))
            }

            AttributeType.DOUBLE -> {
                Result.of(IntParser.parseDouble(text))
            }

            else -> {
                // Any type other than STRING, INTEGER, AUTONUMBERING or DOUBLE ends here.
                throw IllegalArgumentException("Invalid attribute: ${type()}")
            }
        }
    }

    private fun readText(fromView: Boolean): String? {
        return if (fromView) {
            AttributeValidator.textOf(editView)
        } else {
            // Gives null when AttributeValidator judges the text empty, so readValue takes its
            // no-text branch.
            editView.text.toString().takeIf { AttributeValidator.isNotEmpty(it) }
        }
    }

    override fun setValue(value: Any?) {
        // Geometry values are formatted; any other value uses toString, and null becomes an empty
        // string.
        val text = if (type() === AttributeType.GEOMETRY) {
            GeometryFormatter.format(value as Geometry?).toString()
        } else {
            value?.toString() ?: ""
        }
        // The read-only view goes through ReferenceHelper with the source and data folders, while
        // the edit field gets the plain text.
        ReferenceHelper.setTextWithFiles(valueView, text, owner.source().folder(), Storage.getInstance().dataFolder)
        editView.setText(text)
    }

    override fun setState(state: State) {
        when (state) {
            State.EDIT -> {
                // The field stays visible but disabled unless the attribute is EDITABLE; HIDDEN
                // hides the whole panel.
                editView.isEnabled = attributeState()?.visibility() == AttributeVisibility.EDITABLE
                editView.addTextChangedListener(textWatcher)
                // Set after attaching the watcher, so the current text is not reported as a
                // change.
                lastText = editView.text.toString()
                visibility = when (attributeState()?.visibility()) {
                    AttributeVisibility.HIDDEN -> View.GONE
                    else -> View.VISIBLE
                }
                valueView.hide()
                editView.show()
            }

            State.NORMAL -> {
                // Removed before readValue and setValue, so the setText inside setValue does not
                // send an update.
                editView.removeTextChangedListener(textWatcher)
                val result = readValue(false)
                // A failed read or a HIDDEN attribute hides the whole panel instead of showing the
                // read-only text.
                if (result.isSuccess && attributeState()?.visibility() != AttributeVisibility.HIDDEN) {
                    setValue(result.value)
                    visibility = View.VISIBLE
                    valueView.show()
                    editView.hide()
                } else {
                    visibility = View.GONE
                }
            }

            else -> {
                // ignore
            }
        }
    }

    fun setOptions(options: Options): Boolean {
        val selectedProvider = options.selected()
        val attributeProvider = attribute.provider()
        // Returns false when the options target another key; the !! throws if the provider has no
        // attribute for this key.
        if (selectedProvider != attributeProvider?.attributeFor(attributeKey())!!.key()) {
            return false
        }

        val choices = options.items().map {
            // Each option becomes a ChoiceItem with id 0 holding that option as its value.
            ChoiceItem(0L).also { item -> item.setValue(it) }
        }
        val adapter = ChoiceAdapter(editView.context, choices)
        editView.setAdapter(adapter)
        return true
    }
}
