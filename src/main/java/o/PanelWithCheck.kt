package o

import android.app.Activity
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import app.LayerDb

/**
 * Panel of the feature screen for a text or number attribute (string, integer, double,
 * autonumbering) of the layer's column [index]: shown as text, edited in a text field in
 * [PanelItem.ViewMode.EDIT]. Its value is checked against the attribute's type: an integer or
 * double attribute takes only a number. Autonumbered values are not edited.
 */
class PanelWithCheck(
    private val activity: Activity,
    layer: LayerDb,
    index: Int,
    private var value: Any?
) : PanelItem(layer.getScheme()!!.getAlias(index), index) {

    private val type = layer.getScheme()!!.getAttribute(index).getType()
    private var field: EditText? = null

    override fun createValueView(inflater: LayoutInflater): View =
        EditText(activity).also {
            field = it
            it.inputType = when (type) {
                AttributeType.INTEGER, AttributeType.AUTONUMBERING ->
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                AttributeType.DOUBLE ->
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                else -> InputType.TYPE_CLASS_TEXT
            }
            it.setText(value?.toString() ?: "")
        }

    override fun setValue(value: Any?) {
        this.value = value
        field?.setText(value?.toString() ?: "")
        field?.error = null
    }

    override fun setMode(mode: ViewMode) {
        super.setMode(mode)
        field?.isEnabled = mode == ViewMode.EDIT && type != AttributeType.AUTONUMBERING
    }

    /**
     * Takes [data] when it is a value this panel's attribute can hold (a number for a number
     * attribute); true when it was taken.
     */
    fun check(data: Any?): Boolean {
        val text = data?.toString() ?: return false
        if (parse(text) == null && text.isNotEmpty()) {
            return false
        }
        field?.setText(text)
        return true
    }

    /** The typed text as a value of the attribute's type; null when it is not one. */
    private fun parse(text: String): Any? = when (type) {
        AttributeType.INTEGER, AttributeType.AUTONUMBERING -> text.trim().toLongOrNull()
        AttributeType.DOUBLE -> text.trim().replace(',', '.').toDoubleOrNull()
        else -> text
    }

    override fun validate(showError: Boolean): Validation {
        val text = field?.text?.toString() ?: value?.toString() ?: ""
        if (text.isBlank() && type != AttributeType.STRING) {
            return Validation(true, null)
        }
        val parsed = parse(text)
        if (parsed == null) {
            if (showError) {
                field?.error = ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.invalid_value)
            }
            return Validation(false, null)
        }
        return Validation(true, parsed)
    }
}
