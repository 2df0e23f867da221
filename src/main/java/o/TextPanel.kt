package o

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/**
 * A read-only row of the feature screen: a label and a value shown as text. A value of
 * [Double.NEGATIVE_INFINITY] or null means "no value". [index] is the attribute's column, -1 for
 * a row of no attribute.
 */
open class TextPanel @JvmOverloads constructor(
    protected val scheme: LayerScheme,
    label: CharSequence,
    private var value: Any?,
    index: Int = -1
) : PanelItem(label, index) {

    private var text: TextView? = null

    override fun createValueView(inflater: LayoutInflater): View =
        TextView(inflater.context).also {
            text = it
            show()
        }

    override fun setValue(value: Any?) {
        this.value = value
        show()
    }

    private fun show() {
        text?.text = if (hasValue()) format(value!!) else "-"
    }

    private fun hasValue(): Boolean = value != null && value != Double.NEGATIVE_INFINITY
            && value != Int.MAX_VALUE && value.toString().isNotEmpty()

    /** Text of a value. */
    protected open fun format(value: Any): CharSequence = value.toString()

    override fun validate(showError: Boolean): Validation =
        Validation(true, if (hasValue()) value else null)
}
