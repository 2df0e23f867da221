package o

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Panel of the feature screen for a date and time attribute of the column [index], stored in
 * milliseconds: shown and edited as "yyyy-MM-dd HH:mm" (an empty field means no value).
 */
open class DatePanel(
    scheme: LayerScheme,
    index: Int,
    private var value: Any?
) : PanelItem(scheme.getAlias(index), index) {

    private var field: EditText? = null

    /** Pattern the date is shown and typed in. */
    protected open fun pattern(): String = "yyyy-MM-dd HH:mm"

    private fun format() = SimpleDateFormat(pattern(), Locale.US).apply { isLenient = false }

    override fun createValueView(inflater: LayoutInflater): View =
        EditText(inflater.context).also {
            field = it
            it.inputType = InputType.TYPE_CLASS_DATETIME
            show()
        }

    private fun show() {
        val millis = value?.toString()?.toLongOrNull()
        field?.setText(if (millis == null) "" else format().format(millis))
    }

    override fun setValue(value: Any?) {
        this.value = value
        show()
    }

    override fun setMode(mode: ViewMode) {
        super.setMode(mode)
        field?.isEnabled = mode == ViewMode.EDIT
    }

    override fun validate(showError: Boolean): Validation {
        val text = field?.text?.toString()?.trim() ?: return Validation(true, value)
        if (text.isEmpty()) {
            return Validation(true, null)
        }
        return try {
            Validation(true, format().parse(text)!!.time)
        } catch (e: ParseException) {
            if (showError) {
                field?.error = pattern()
            }
            Validation(false, null)
        }
    }
}
