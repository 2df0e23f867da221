/*
 * Shows a dialog for choosing which column a DataTable is sorted by and in which direction. show()
 * lists the table's columns in a spinner and preselects the one whose id matches the current sort
 * state, then checks the radio button matching the current order. Confirming builds a new
 * TableSorting.SortState from the spinner selection and the checked button, and hands it to the
 * table only when it differs from the current one.
 */
package o

import app.UserMessages
import app.ListItemAdapter
import common.CustomDialog

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.Spinner
import com.dradenia.locus.core.gis.R

class SortDialog(context: Context, table: DataTable, definedSize: Int) {

    private val context: Context
    private val table: DataTable
    private val definedSize: Int

    init {
        this.context = context
        this.table = table
        this.definedSize = definedSize
    }

    fun show() {
        // With no columns there is nothing to sort, so a message is shown instead of the dialog.
        if (table.columns().isEmpty()) {
            UserMessages.show(R.string.no_valid_data)
            return
        }

        // prepare dialog
        val dialog: CustomDialog.Builder = CustomDialog.Builder(context, true)
        dialog.setTitle(R.string.sort_by)
        dialog.setTitleIcon(R.drawable.ic_sort)

        // prepare view
        val view: View = View.inflate(context, R.layout.layer_data_table_sort_dialog, null)
        val spinner: Spinner = view.findViewById(com.dradenia.locus.core.R.id.spinner)
        // Items are built in column order and carry the column as data, so a spinner position maps
        // straight back to its column on confirm.
        val columns: List<ListItem> = table.columns()
                .mapIndexed { index, column ->
                    ListItem(index).also {
                        it.setTitle(column.label())
                        it.setData(column)
                    }
                }
        // A blank sort id selects position 0; otherwise the last column with that id wins, e.g.
        // ids a, b, a with sort id a give 2, and no match falls back to 0.
        val activeIndex: Int = table.sortState().value()
                .columnId()
                .let {
                    if (!StringUtils.isBlank(it)) {
                        // last column matching the current sort column
                        var lastIndex = 0
                        table.columns().forEachIndexed { index, column ->
                            if (column.id() == it) {
                                lastIndex = index
                            }
                        }
                        lastIndex
                    } else {
                        0
                    }
                }
        val adapter: ListItemAdapter = ListItemAdapter(context, columns)
        spinner.setAdapter(adapter)
        spinner.setSelection(activeIndex)

        // prepare radio buttons for sort order
        val radioHelper = RadioGroupHelper()
        // ascending order radio button
        val ascendingButton: RadioButton = view.findViewById(R.id.radio_button_ascending)
        radioHelper.add(ascendingButton)

        // descending order radio button
        val descendingButton: RadioButton = view.findViewById(R.id.radio_button_descending)
        radioHelper.add(descendingButton)

        // restore current order
        (table.sortState().value().order() === SortOrder.Direction.ASC)
                .let {
                    // Any order other than ASC checks the descending button.
                    radioHelper.select(
                            if (it) {
                                ascendingButton
                            } else {
                                descendingButton
                            }
                    )
                }

        // show dialog
        dialog.setPositiveButton(R.string.set) { shownDialog: CustomDialog?, v: View?, i: Int ->
            val sortState = TableSorting.SortState(
                    (adapter.items()[spinner.getSelectedItemPosition()]
                            .data() as? TableColumn)
                            ?.id() ?: "",
                    if (radioHelper.getChecked() == descendingButton) {
                        // Descending only when its button is checked; any other state, including
                        // nothing checked, yields ascending.
                        SortOrder.Direction.DESC
                    } else {
                        SortOrder.Direction.ASC
                    }
            )
            // An equal state is not set again, so confirming the unchanged choice leaves the
            // table's sort untouched.
            if (table.sortState().value() != sortState) {
                table.setSortState(sortState)
            }
            true
        }
        dialog.setView(view, false)
        dialog.build().show()
    }
}
