package o

import android.view.View
import android.widget.RadioButton

/**
 * Radio buttons (anywhere in a layout) of which one is selected; the selection is the index of
 * the button in the order they were added.
 */
class GeomTypeGroup {

    private val buttons = ArrayList<RadioButton>()

    private var clickListener: View.OnClickListener? = null

    fun addButton(button: RadioButton) {
        val index = buttons.size
        buttons.add(button)
        button.setOnClickListener {
            setSelected(index)
            clickListener?.onClick(it)
        }
    }

    /** Same as [setSelected]. */
    fun select(index: Int) = setSelected(index)

    /** [listener] gets the clicked button after it is selected. */
    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /** Enable or disable all buttons. */
    fun setEnabled(enabled: Boolean) {
        for (button in buttons) {
            button.isEnabled = enabled
        }
    }

    /** Selects the button at [index] and clears the others. */
    fun setSelected(index: Int) {
        for (i in buttons.indices) {
            buttons[i].isChecked = i == index
        }
    }

    /** Index of the selected button, -1 for none. */
    fun getSelected(): Int = buttons.indexOfFirst { it.isChecked }
}
