package o

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox

/**
 * Panel of the feature screen for a yes/no attribute of the column [index], stored as 1 or 0:
 * a check box, which may be changed in [PanelItem.ViewMode.EDIT].
 */
class BooleanPanel(
    scheme: LayerScheme,
    index: Int,
    private var value: Any?
) : PanelItem(scheme.getAlias(index), index) {

    private var box: CheckBox? = null

    override fun createValueView(inflater: LayoutInflater): View =
        CheckBox(inflater.context).also {
            box = it
            it.isChecked = isTrue(value)
        }

    private fun isTrue(value: Any?): Boolean = when (value) {
        null -> false
        is Boolean -> value
        is Number -> value.toInt() != 0
        else -> value.toString().trim().let { it == "1" || it.equals("true", true) }
    }

    override fun setValue(value: Any?) {
        this.value = value
        box?.isChecked = isTrue(value)
    }

    override fun setMode(mode: ViewMode) {
        super.setMode(mode)
        box?.isEnabled = mode == ViewMode.EDIT
    }

    override fun validate(showError: Boolean): Validation =
        Validation(true, if (box?.isChecked ?: isTrue(value)) 1 else 0)
}
