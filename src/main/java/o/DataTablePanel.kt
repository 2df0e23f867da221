/*
 * Builds and drives a table panel inside the given container. setup inflates one header button per
 * column, connects a vertical RecyclerView to a TableAdapter over the data source, and observes
 * the source's columns so that each fetch resets selection and shows or hides the empty-state
 * view. Clicking a header opens a popup of the source's options, and choosing one stores it for
 * that column and restyles the headers. setup must run before any other method because the views,
 * cells, adapter and scroll handler are lateinit fields.
 */
package o

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import path.Fade

/** Panel that displays a data table with selectable header columns. */
class DataTablePanel(
    private val host: Host,
    private val dataSource: DataSource,
    private val container: ViewGroup,
    private val columnCount: Int
) {

    private lateinit var emptyView: EmptyStateView
    private lateinit var recyclerView: RecyclerView
    private lateinit var headerCells: MutableList<HeaderCell>
    private lateinit var adapter: TableAdapter
    private lateinit var scrollHandler: ScrollHandler
    private lateinit var defaultHeaderTextColors: ColorStateList

    /** Initialize table. */
    fun setup() {
        // setup views
        val header: LinearLayout = container.findViewById(R.id.top_header)
        emptyView = container.findViewById(R.id.panel_info)
        // Stays hidden until a fetch reports no results.
        ViewVisibility.hide(emptyView)

        // create header cells from xml views
        headerCells = mutableListOf()
        for (i in 0 until columnCount) {
            // A separator goes before every cell except the first, so three columns get two
            // separators.
            if (i > 0) ColumnSeparator.DEFAULT.addTo(header)
            LayoutInflater.from(host as Context)
                .inflate(R.layout.layer_data_table_header_item, header, false)
                .apply {
                    this as Button
                    // This is reassigned for each button, so the last inflated button's colors are
                    // kept and later restored on headers that are not the sort column.
                    defaultHeaderTextColors = textColors
                    SortIcons.DEFAULT.create(iconRes = R.drawable.ic_arrow_basic_down).bind(this)
                    header.addView(this)
                    // Each click handler captures its own column index i, and that index decides
                    // which column the chosen option is stored for.
                    headerCells.add(HeaderCell(this, headerClickHandler(i)))
                }
        }
        headerCells = headerCells.toMutableList()

        // prepare data
        adapter = TableAdapter(host as BaseActivity, dataSource, dataSource.columns().rows(), columnCount)
        recyclerView = container.findViewById<TableRecyclerView>(R.id.recycler_view).also { view ->
            TableStyler.DEFAULT.style(view)
            view.layoutManager = LinearLayoutManager(container.context)
                .apply { orientation = LinearLayoutManager.VERTICAL }
            view.adapter = adapter
        }

        // add scroll handler
        scrollHandler = ScrollHandler(recyclerView.layoutManager!!, ScrollHandler.Direction.SCROLL_DOWN) { _, _, _ ->
            updateAndCheckLoading()
        }
        // The handler gets the layout manager assigned just above and calls updateAndCheckLoading
        // when the list scrolls down.
        recyclerView.addOnScrollListener(scrollHandler)

        // setup source
        dataSource.columns().observe(host as LifecycleOwner, true, ::onDataFetched)
    }

    /** Reload data table. */
    fun reload() {
        dataSource.clearData()
        refreshHeaders()
        updateAndCheckLoading()
    }

    /** Reload data table in order to keep current data loaded. */
    fun refresh() {
        // With nothing loaded there is nothing to keep, so a full reload runs instead.
        if (dataSource.isEmpty()) {
            reload()
            return
        }

        refreshHeaders()
        // Restyles the headers and re-attaches the current results without clearing the source.
        attachPanel(dataSource.results())
    }

    /** Create panel bound to the table. */
    fun createPanel(): PanelBuilder {
        return PanelBuilder().bind(recyclerView)
    }

    /** Attach panel to input builder. */
    fun attachPanel(panelBuilder: PanelBuilder) {
        panelBuilder.attach(recyclerView)
    }

    /** Show alternative column options on header click. */
    private fun headerClickHandler(column: Int): (View) -> Unit = { _: View ->
        // inflate additional options
        OptionsPopup.Builder(container.context, true).also { popup ->
            popup.setTitle(R.string.select)
            popup.setIcon(R.drawable.ic_list)
            OptionsPopup.show(
                popup,
                options = dataSource.options().map { option ->
                    ListItem(column).also { item ->
                        item.setTitle(option.label)
                        item.bind(option)
                    }
                }.toMutableList(),
                onSelected = { e ->
                    updateCell(column, e.value as Option); true
                }
            )
        }
    }

    /** Update cell with new column options. */
    private fun updateCell(column: Int, option: Option) {
        // Storing the option changes what cell(column) returns, so the headers are restyled right
        // after.
        dataSource.store().update(column, option)
        refreshHeaders()
    }

    private fun refreshHeaders() {
        updateHeaderStyles()
        adapter.resetSelection()
    }

    /** Update header styles in order to highlight active sort. */
    private fun updateHeaderStyles() {
        for (i in 0 until columnCount) {
            val option = dataSource.store().cell(i)
            val cell = headerCells[i].button
            cell.text = option.label

            // Only the column whose option id equals the sort state's id is bold and highlighted.
            // Passing a null typeface for the others drops any earlier bold.
            if (option.id == dataSource.store().sortState().id) {
                cell.setTypeface(cell.typeface, Typeface.BOLD)
                cell.setTextColor(Palette.HIGHLIGHT.color())
            } else {
                cell.setTypeface(null, Typeface.NORMAL)
                cell.setTextColor(defaultHeaderTextColors)
            }
        }
    }

    /** Update table and check if should trigger data loading. */
    private fun updateAndCheckLoading(): Boolean {
        adapter.refresh()
        // Returns true while the source is loading, and the adapter is notified of changes only
        // when it is not.
        return (dataSource.state() == DataSource.State.LOADING).also {
            if (!it) {
                adapter.notifyChanged()
            }
        }
    }

    /** Refresh data. */
    private fun onDataFetched(results: ArrayList<Entry>) {
        scrollHandler.reset()
        adapter.resetSelection()
        adapter.notifyChanged()

        // update empty state
        if (results.isEmpty()) {
            // An empty list shows the no-results illustration and message with an alpha fade.
            emptyView.setContent(R.drawable.ill_empty, UiText.Resource(R.string.no_search_results))
            ViewVisibility.show(emptyView, mode = Fade.ALPHA)
        } else {
            ViewVisibility.hide(emptyView)
        }
    }
}
