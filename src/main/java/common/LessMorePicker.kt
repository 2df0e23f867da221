package common

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.roundToLong

/**
 * Picker of a number in [panel]: its [title], the value, and buttons that make it less or more by
 * one step within the set range.
 */
class LessMorePicker(private val panel: View, title: String) {

    /** Picker in [panel] with no title. */
    constructor(panel: View) : this(panel, "")

    /** Told of each new value (under the name its listener gives it). */
    interface ValueChangeListener {
        fun onSizeChanged(picker: LessMorePicker, newSize: Double) {}
        fun onValueChanged(picker: LessMorePicker, newValue: Double) {}
        fun onSliderChanged(picker: LessMorePicker, value: Double) {}
    }

    /** Kind of numbers picked: whole or decimal. */
    enum class PickerType { INTEGER, DOUBLE, DECIMAL }

    private val valueView = TextView(panel.context)
    private val lessButton = Button(panel.context).apply { text = "-" }
    private val moreButton = Button(panel.context).apply { text = "+" }

    private var min = 0.0
    private var max = 0.0
    private var step = 1.0
    private var type = PickerType.DOUBLE
    private var listener: ValueChangeListener? = null

    /** Value picked. */
    var value: Double = 0.0
        private set

    init {
        (panel as? ViewGroup)?.let { group ->
            group.addView(TextView(panel.context).apply { text = title },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            group.addView(lessButton)
            group.addView(valueView)
            group.addView(moreButton)
        }
        lessButton.setOnClickListener { change(value - step) }
        moreButton.setOnClickListener { change(value + step) }
    }

    /** Range [min] to [max] in steps of [step], starting at [value]. */
    fun setup(min: Double, max: Double, step: Double, value: Double, type: PickerType) {
        this.min = min
        this.max = max
        this.step = step
        this.type = type
        show(value.coerceIn(min, max))
    }

    /** The panel that holds the picker. */
    fun getContainer(): View = panel

    /** Shows [text] under the picker. */
    fun setDescription(text: CharSequence) {
        (panel.parent as? ViewGroup)?.let { parent ->
            parent.addView(TextView(panel.context).apply { this.text = text }, parent.indexOfChild(panel) + 1)
        }
    }

    fun setValueChangeListener(listener: ValueChangeListener?) {
        this.listener = listener
    }

    /** Same as [setup]. */
    fun configure(min: Double, max: Double, step: Double, value: Double, type: PickerType) =
        setup(min, max, step, value, type)

    /** Same as [setValueChangeListener]. */
    fun setListener(listener: ValueChangeListener?) = setValueChangeListener(listener)

    /** An inactive picker can't be changed. */
    fun setActive(active: Boolean) {
        panel.isEnabled = active
        lessButton.isEnabled = active && value > min
        moreButton.isEnabled = active && value < max
    }

    private fun change(newValue: Double) {
        val v = newValue.coerceIn(min, max)
        if (v == value) return
        show(v)
        listener?.let {
            it.onSizeChanged(this, v)
            it.onValueChanged(this, v)
            it.onSliderChanged(this, v)
        }
    }

    private fun show(v: Double) {
        value = v
        valueView.text = if (type == PickerType.INTEGER) v.roundToLong().toString() else v.toString()
        lessButton.isEnabled = v > min
        moreButton.isEnabled = v < max
    }
}
