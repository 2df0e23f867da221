package o

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/**
 * Panel of the feature screen for an enumeration attribute of the column [index]: shows the id
 * of the chosen entry. The entry is chosen in the enumeration selection
 * (EnumerationSelectionViewModel), which reports it with [AttributeEvents.Selected]; the screen
 * then hands it to [update] and [refresh].
 */
class PanelFilter(
    private val activity: Activity,
    scheme: LayerScheme,
    index: Int,
    private var value: Any?,
    private val enumerations: () -> List<EnumerationEntry> = { emptyList() }
) : PanelItem(scheme.getAlias(index), index) {

    private var text: TextView? = null

    private val required = scheme.getAttribute(index).required

    override fun createValueView(inflater: LayoutInflater): View =
        TextView(activity).also {
            text = it
            refresh(value?.toString() ?: "")
        }

    override fun setValue(value: Any?) {
        update(value?.toString() ?: "")
        refresh(value?.toString() ?: "")
    }

    /** Takes [enumerationId] as the panel's value. */
    fun update(enumerationId: String) {
        value = enumerationId
    }

    /** Shows [enumerationId]; an empty one shows "not specified". */
    fun refresh(enumerationId: String) {
        text?.text = enumerationId.ifEmpty { EnumerationEntry.notSpecified().displayName() }
    }

    /** In edit mode a tap on the value opens the enumeration selection. */
    override fun setMode(mode: ViewMode) {
        super.setMode(mode)
        text?.setOnClickListener(if (mode == ViewMode.EDIT) View.OnClickListener { openSelection() } else null)
        text?.isClickable = mode == ViewMode.EDIT
    }

    /** Opens the selection of the attribute's [enumerations]; an optional attribute may also be cleared. */
    private fun openSelection() {
        val items = enumerations().toMutableList()
        if (!required) {
            items.add(0, EnumerationEntry.notSpecified())
        }
        EnumerationSelectionFragment.newInstance(index(), items, value?.toString() ?: "")
            .show((activity as FragmentActivity).supportFragmentManager, "DIALOG_ENUM_SELECTION")
    }

    override fun validate(showError: Boolean): Validation =
        Validation(true, value?.toString()?.ifEmpty { null })
}
