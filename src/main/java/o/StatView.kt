package o

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

/**
 * View of one statistic: its label and its value (of type [T]) as text.
 *
 * @property statId ID of the statistic shown
 */
open class StatView<T>(context: Context, val statId: Int) : LinearLayout(context) {

    private val labelView = TextView(context)
    private val valueView = TextView(context)

    /** Value shown; `null` while there is none. */
    var value: T? = null
        private set

    init {
        orientation = VERTICAL
        addView(labelView)
        addView(valueView)
    }

    fun setLabel(label: CharSequence) {
        labelView.text = label
    }

    fun getLabel(): CharSequence = labelView.text

    /** Shows [value] as [text]. */
    fun setValue(value: T?, text: CharSequence) {
        this.value = value
        valueView.text = text
    }

    fun getValueText(): CharSequence = valueView.text

    /** Size of the value's text in sp. */
    fun setValueTextSize(size: Float) {
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }
}

/**
 * Creates the views of statistics.
 */
object StatViewFactory {

    /** View of statistic [statId], labelled, its value in [textSize] sp. */
    fun createView(context: Context, statId: Int, textSize: Float): StatView<*> =
        StatView<Any>(context, statId).apply {
            setLabel(StatsDataLoader.label(statId))
            setValueTextSize(textSize)
        }
}
