package o

import android.view.View
import android.widget.RadioButton

/**
 * Radio buttons (anywhere in a layout) of which one is checked; the selection is the index of the
 * button in the order they were added. A click on a button checks it and unchecks the others,
 * then the click listener and the change listener run; [select] runs the change listener only.
 */
class RadioGroupSet {

    private val buttons = ArrayList<RadioButton>()

    private var clickListener: View.OnClickListener? = null

    private var changeListener: ((View) -> Unit)? = null

    /** Index of the checked button, -1 for none. */
    val selected: Int
        get() = getSelectedIndex()

    /** Index of the checked button (the type it stands for), -1 for none. */
    val selectedType: Int
        get() = getSelectedIndex()

    /** The buttons may be checked (all of them are enabled). */
    var isEnabled: Boolean
        get() = buttons.all { it.isEnabled }
        @JvmName("setEnabledState") set(value) = setEnabled(value)

    fun addButton(button: RadioButton) {
        buttons.add(button)
        button.setOnClickListener { v ->
            check(buttons.indexOf(button))
            clickListener?.onClick(v)
            changeListener?.invoke(v)
        }
    }

    /** Same as [addButton]. */
    fun add(button: RadioButton) = addButton(button)

    /** The buttons, in the order they were added. */
    fun getButtons(): List<RadioButton> = buttons

    /** The checked button, null for none. */
    fun getChecked(): RadioButton? = buttons.firstOrNull { it.isChecked }

    /** Index of the checked button (-1 for none); setting it checks that button, as [select]. */
    var lockValue: Int
        get() = getSelectedIndex()
        set(value) = select(value)

    /** Index of the checked button (-1 for none); setting it checks that button, as [select]. */
    var checkedIndex: Int
        get() = getSelectedIndex()
        set(value) = select(value)

    /** Checks [button] (one of the group), as [select]. */
    fun select(button: RadioButton) = select(buttons.indexOf(button))

    /** Checks the button at [index] (the others are unchecked); the change listener runs. */
    fun select(index: Int) {
        check(index)
        buttons.getOrNull(index)?.let { changeListener?.invoke(it) }
    }

    private fun check(index: Int) {
        for (i in buttons.indices) {
            buttons[i].isChecked = i == index
        }
    }

    /** Index of the checked button, -1 for none. */
    /** Checks the button at [index], as [select]. */
    fun setSelectedIndex(index: Int) = select(index)

    /** Same as [setClickListener]. */
    fun setOnSelectedListener(listener: View.OnClickListener?) = setClickListener(listener)

    fun getSelectedIndex(): Int = buttons.indexOfFirst { it.isChecked }

    /** Index of the checked button (as [getSelectedIndex]). */
    fun getValue(): Int = getSelectedIndex()

    /** Checks the button at [index] (as [select]). */
    fun setValue(index: Int) = select(index)

    /** Runs on a click on one of the buttons. */
    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /** Same as [setClickListener]. */
    fun setOnClickListener(listener: View.OnClickListener?) = setClickListener(listener)

    /** Same as [setClickListener]. */
    fun setListener(listener: View.OnClickListener?) = setClickListener(listener)

    /** Runs with the checked button when the selection is set (by a click or [select]). */
    fun setOnCheckedChange(listener: (View) -> Unit) {
        changeListener = listener
    }

    /** Told of the checked button when the selection is set. */
    fun interface OnCheckedListener {
        fun onChecked(view: View)
    }

    /** Same as [setOnCheckedChange]. */
    fun setOnCheckedListener(listener: OnCheckedListener) = setOnCheckedChange { listener.onChecked(it) }

    fun setEnabled(enabled: Boolean) {
        for (button in buttons) {
            button.isEnabled = enabled
        }
    }
}

/** Radio buttons of which one is checked, under the name some settings use. */
typealias RadioGroupHelper = RadioGroupSet
