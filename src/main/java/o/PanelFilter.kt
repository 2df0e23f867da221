package o

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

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
    private var value: Any?
) : PanelItem(scheme.getAttrLabel(index), index) {

    private var text: TextView? = null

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

    override fun validate(showError: Boolean): Validation =
        Validation(true, value?.toString()?.ifEmpty { null })
}
