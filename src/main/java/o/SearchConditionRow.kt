package o

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

/**
 * Basic row with text condition. Attached layout of this row is layer_data_table_search_dialog_text_panel.
 *
 * @param context context used to inflate the row
 * @param container layout the row is added to
 * @param column defines which text column is in this row
 * @param possibleConditions already existing conditions
 */
class SearchConditionRow(
    context: Context,
    container: LinearLayout,
    column: TableColumn,
    possibleConditions: HashMap<TableColumn, FilterValue>
) : FilterHandler {

    // text value condition
    private val spinner: Spinner
    private val editText: EditText

    init {
        // create view
        val inflateView = View.inflate(context,
            com.dradenia.locus.core.gis.R.layout.layer_data_table_search_dialog_text_panel, null)
            .also { container.addView(it) }
        spinner = inflateView.findViewById(com.dradenia.locus.core.gis.R.id.spinner_condition)
        editText = inflateView.findViewById(androidx.core.R.id.text)

        // get value
        val textCondition = possibleConditions[column] as? TextFilter
        // The item order must match the indexes chosen below: CONTAINS at 0 and MATCHES at 1.
        val items = arrayListOf<SpinnerItem>(
            SpinnerItem(0L) { id = TextFilter.Mode.CONTAINS.id; value = TextFilter.Mode.CONTAINS },
            SpinnerItem(1L) { id = TextFilter.Mode.MATCHES.id; value = TextFilter.Mode.MATCHES }
        )
        // Falls back to CONTAINS when the column has no condition, or one that is not a
        // TextFilter.
        val index =
            (if (textCondition?.operator === TextFilter.Mode.CONTAINS) 0
            else (if (textCondition?.operator === TextFilter.Mode.MATCHES) 1 else 0))

        // fill views
        spinner.adapter = ListSpinnerAdapter(context, items)
        spinner.setSelection(index)
        // With no existing condition the field starts empty.
        editText.setText(textCondition?.text ?: "")
    }

    override fun value(): FilterValue {
        return readCondition()
    }

    override fun validate(): ErrorResult {
        // Null text and blank text both give error 11002.
        val text = editText.text?.toString() ?: return ErrorResult.create(
            11002,
            ResourceUtils.getString(com.dradenia.locus.core.R.string.field_cannot_be_empty)
        )
        // Whitespace-only text would trim to empty in readCondition.
        if (text.isBlank()) {
            return ErrorResult.create(
                11002,
                ResourceUtils.getString(com.dradenia.locus.core.R.string.field_cannot_be_empty)
            )
        }
        return ErrorResult.success()
    }

    /**
     * Surrounding whitespace is trimmed. The operator comes from the selected spinner item.
     */
    fun readCondition(): TextFilter {
        // read value
        val text = editText.text.trim().toString()
        // Needs a selected item. Init always selects one of the two items.
        val sItem = spinner.selectedItem as SpinnerItem
        val selectedItem = sItem.value as TextFilter.Mode

        return TextFilter(text, selectedItem)
    }
}
