package o

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One attribute of a feature on the feature screen ([ItemDetailActivity]): a small view with the
 * attribute's label and its value, which in [ViewMode.EDIT] may be edited. [index] is the column
 * of the attribute in the layer's scheme (-1 for a row that shows no attribute, such as the
 * coordinates of a point).
 */
abstract class PanelItem(private val label: CharSequence, private val index: Int) {

    /** How the panels of the screen show their values: read only or editable. */
    enum class ViewMode { NORMAL, EDIT }

    /** Result of [validate]: whether the panel holds a valid value, and that value. */
    data class Validation(val isValid: Boolean, val value: Any?)

    protected var mode = ViewMode.NORMAL
        private set
    private var root: LinearLayout? = null

    fun index(): Int = index

    /** The panel's view, made by [bind]. */
    fun view(): View = root ?: throw IllegalStateException("panel $index is not bound")

    fun visibility(): Int = root?.visibility ?: View.GONE

    /** Makes the panel's view: its label above the value part of [createValueView]. */
    fun bind(inflater: LayoutInflater) {
        val context = inflater.context
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply {
                text = label
                setTypeface(typeface, Typeface.BOLD)
            })
            addView(createValueView(inflater))
        }
        setMode(mode)
    }

    /** The part of the panel that shows (and edits) the value. */
    protected abstract fun createValueView(inflater: LayoutInflater): View

    /** Shows [value] as the panel's value. */
    abstract fun setValue(value: Any?)

    /** Switches the panel to [mode]; a read-only panel stays read only. */
    open fun setMode(mode: ViewMode) {
        this.mode = mode
    }

    /**
     * The panel's current value, if valid; with [showError] an invalid value is marked on the
     * panel.
     */
    abstract fun validate(showError: Boolean): Validation
}
