/*
 * Shows table records as horizontal rows of text cells, one cell per column, with a progress bar
 * attached to the adapter. onCreateViewHolder builds each row in code from the column count.
 * onBindViewHolder takes each column from the spec's row provider, finds that column's position in
 * spec.cells, and reads the matching entry from the record's labels. Tapping a row looks the
 * record up by id in the spec's record store and opens the first match.
 */
package o

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import app.Logger4

/**
 * Adapter for record table in this layer.
 */
class TableAdapter(
    activity: BaseActivity,
    spec: TableSpec,
    data: List<RowData>,
    columns: Int
) : ItemAdapterBase<RowHolder, RowData>(
    activity, data
), View.OnClickListener {

    private val spec: TableSpec

    private val activity: BaseActivity

    private val progressBar: ProgressBar

    private val columns: Int

    private var progressVisible = false

    init {
        this.activity = activity
        this.spec = spec
        this.columns = columns
        progressBar = ProgressBar(activity)
        attachView(progressBar)
        setProgressVisible(false)
    }

    override fun onClick(v: View) {}
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): RowHolder {
        val row = LinearLayout(parent.context)
        row.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        row.orientation = LinearLayout.HORIZONTAL
        // Builds exactly columns cells, with a divider before every cell except the first, so 3
        // columns give cell, divider, cell, divider, cell.
        val cells = (1..columns).map { ord ->
            if (ord != 1) {
                RowDividers.addDivider(row)
            }
            // The cell is inflated with the row as parent so its layout params fit a LinearLayout,
            // but it is not attached there; addView below adds it after any divider.
            val cell = inflater.inflate(
                R.layout.layer_data_table_row_item, row, false
            ) as TextView
            row.addView(cell)
            cell
        }
        return RowHolder(row, cells)
    }

    override fun onBindViewHolder(holder: RowHolder, item: RowData, position: Int) {
        holder.rowView.setOnClickListener { v: View -> openRow(item, v) }
        spec.rowProvider
            .rowsFor(columns)
            .forEachIndexed { i: Int, col: ColumnDef ->
                val formatter = CellFormatters.formatterFor(col.type)
                // Display order i and source order can differ, so the label is found by matching
                // the column key in spec.cells.
                val sourceIndex = spec.cells.indexOfFirst { def ->
                    def.key == col.key
                }
                val raw = item.labels[sourceIndex]
                holder.cells[i].text = formatter.formatter.format(raw, col)
                // Numeric and auto-numbered columns align to the end, and every other type aligns
                // to the start; both are centred vertically.
                holder.cells[i].gravity = when (col.type) {
                    ColumnType.INTEGER, ColumnType.DOUBLE, ColumnType.AUTONUMBERING ->
                        Gravity.END or Gravity.CENTER_VERTICAL

                    else -> Gravity.START or Gravity.CENTER_VERTICAL
                }
            }
    }

    private fun setProgressVisible(visible: Boolean) {
        val view: View = progressBar
        if (visible) {
            VisibilityUtils.show(view)
        } else {
            VisibilityUtils.hide(view)
        }
        progressVisible = visible
    }

    /**
     * Hide progress bar.
     */
    fun hideProgress() {
        setProgressVisible(false)
    }

    /**
     * Show progress bar.
     */
    fun showProgress() {
        setProgressVisible(true)
    }

    private fun openRow(row: RowData, anchor: View) {
        // open item
        val items = spec.recordStore().lookup(spec.keyColumn(), ItemIds(longArrayOf(row.id)))
        // An id with no stored record is only logged, so tapping the row does nothing.
        if (items.isEmpty()) {
            Logger4.d("onBindViewHolderPrivate(), unable to load item " + row.id + ", click ignored")
            return
        }
        ItemOpener.openItem(activity, items[0])
    }
}
