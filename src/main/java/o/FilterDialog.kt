package o

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import app.ListItemAdapter
import app.UserMessages
import common.CustomDialog
import com.dradenia.locus.core.R
import com.dradenia.locus.core.gis.R as GisR
import java.util.ArrayList
import java.util.HashMap

class FilterDialog(
        private val context: Context, //android context
        private val source: FilterSource) {

    // layout holding the criteria views of the selected column
    private lateinit var container: LinearLayout
    private val handlers = HashMap<TableColumn, FilterValue>()
    private var selected: TableColumn? = null           //Selected column
    private lateinit var handler: FilterHandler           //Filtering handler for the chosen column

    /**
     * Make input dialog for filtering and handling input.
     */
    fun write() {
        // check if can be presented
        if (source.read().isEmpty())  {
            // toast that no dialog available
            UserMessages.show(GisR.string.no_valid_data)
            // Without columns there is nothing to filter on, so no dialog is built.
            return
        }

        // index of the preselected column
        var startIndex = 0

        // prepare values first
        val dialogBuilder = CustomDialog.Builder(context, false)
        dialogBuilder.setTitle(GisR.string.search)
        dialogBuilder.setIcon(GisR.drawable.ic_search)
        val view = View.inflate(context, GisR.layout.layer_data_table_search_dialog, null)
        val spinner = view.findViewById<Spinner>(R.id.spinner)


        val data = ArrayList<ListItem>(source.read().mapIndexed { i, col ->
            ListItem(i).apply {
                setTitle(col.label())
                setData(col)
            }
        })

        // preselect the column of the current filter
        val sortName = source.filter().read()?.id() ?: ""
        // A blank filter name matches no column, leaving the first column preselected. If several
        // columns share the name, the last one wins.
        if (!sortName.isBlank()) {
            for ((l, column) in source.read().withIndex()) {
                if (column.id() == sortName) {
                    // Seeding the cache lets the matched column's handler show the current filter
                    // value.
                    source.filter().value()?.let { handlers[column] = it }
                    startIndex = l
                }
            }
        }

        val spinnerAdapter = ListItemAdapter(context, data)

        spinner.adapter = spinnerAdapter
        spinner.setSelection(startIndex)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                select(getColumn(data, position))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        container = view.findViewById<View>(GisR.id.criteria) as LinearLayout

        dialogBuilder.setPositiveButton(GisR.string.set) { dialogInterface, _, _ ->
            // validate filter parameters of the current handler
            val validate = handler.validate()
            if (validate.isError) {
                // toast information about filter error
                ToastHelper.showToast(validate.message)
                return@setPositiveButton false
            }

            // An entry holding no column yields an empty filter rather than failing.
            val col = spinnerAdapter.items()[spinner.selectedItemPosition].data() as? TableColumn

            // create filter value
            val filterValue = col?.let { c ->
                ColumnFilter(c, handler.value())
            } ?: ColumnFilter.empty()
            source.read(filterValue)
            true
        }
        dialogBuilder.setNegativeButton(GisR.string.cancel, CustomDialog.DISMISS)
        // The clear button is offered only when a column matched the current filter.
        if (!sortName.isBlank() && source.read().any { it.id() == sortName }) {
            dialogBuilder.setNeutralButton(GisR.string.clear_filter) { _, _, _ ->
                source.read(ColumnFilter.empty())
                true
            }
        }

        // prepare handler of the selected column and show dialog
        select(getColumn(data, startIndex))
        dialogBuilder.setView(view, true).build().show()
    }

    /**
     * Select proper `FilterHandler` for search view elements.
     *
     * @param column column whose handler we are looking for
     */
    private fun select(column: TableColumn?) {
        // The previous column's criteria views are removed before the new handler fills the
        // container.
        container.removeAllViews()
        // A valid value from the outgoing handler is cached per column, so selecting that column
        // again restores it. Invalid input is dropped.
        if (::handler.isInitialized && handler.validate().isValid) {
            selected?.let {
                handlers[it] = handler.value()
            }
        }
        selected = column
        // A null column or an unlisted type falls back to FilterHandler.read().
        handler = when(column?.type()) {
            ColumnType.STRING -> SearchConditionRow(context, container, column, handlers)
            ColumnType.AUTONUMBERING, ColumnType.INTEGER -> object : NumberPanel(context, container, column, handlers, true) {}
            ColumnType.DOUBLE -> object : NumberPanel(context, container, column, handlers, false) {}
            ColumnType.DATE, ColumnType.DATE_ONLY -> DateFilterPanel(context, container, column, handlers)
            ColumnType.BOOLEAN -> app.BoolSearchPanel(context, container, column, handlers)
            ColumnType.ENUM -> EnumFilterHandler(context, container, column, handlers)
            else -> FilterHandler.read()
        }
    }

    companion object {

        /**
         * Return `Column` object on selected position.
         *
         * @param position position to return
         * @return `Column`, or null if the entry holds no column
         */
        private fun getColumn(data: List<ListItem>, position: Int): TableColumn? = data[position].data() as? TableColumn
    }
}
