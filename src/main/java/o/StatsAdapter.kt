package o

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Lays out statistics in a grid: header rows across the full width, the other items [columns] to
 * a row. Subclasses give the items and create the view of each.
 *
 * @param context context of the views
 * @param itemHeight minimal height of an item's cell in pixels
 * @param columns items in one row
 * @param scrollable the grid is shown in a scrolling container
 */
abstract class StatsAdapter(
    protected val context: Context,
    private val itemHeight: Int,
    private val columns: Int,
    private val scrollable: Boolean
) {

    /**
     * One item of the grid: a statistic with [id] (with [header] set, highlighted: a row of its
     * own) or, with the id [SECTION_ID], the title row [title] of a section.
     */
    class StatsItem(@JvmField val id: Long, @JvmField val title: String) {

        @JvmField
        var header: Boolean = false

        /** False for a row shown without a value. */
        @JvmField
        var enabled: Boolean = true

        fun setEnabled(enabled: Boolean): StatsItem {
            this.enabled = enabled
            return this
        }

        fun setHeader(header: Boolean): StatsItem {
            this.header = header
            return this
        }
    }

    private var columnSpacing = 0
    private var rowSpacing = 0
    private var padding = 0
    private var gap = 0
    private var margin = 0

    /** Items in the order they are shown. */
    abstract fun getItems(): List<StatsItem>

    /** The views are created and placed; fill them with values. */
    abstract fun onBind()

    /** The grid holds [items] now. */
    abstract fun onItemsLoaded(items: List<StatsItem>)

    /** Creates the view of [item] placed in [parent]. */
    abstract fun onCreateView(item: StatsItem, parent: LinearLayout): View

    /** [view] of [item] was placed in the grid. */
    abstract fun onItemBound(view: View, item: StatsItem)

    fun setColumns(spacing: Int) {
        columnSpacing = spacing
    }

    fun setRows(spacing: Int) {
        rowSpacing = spacing
    }

    fun setPadding(padding: Int) {
        this.padding = padding
    }

    fun setGap(gap: Int) {
        this.gap = gap
    }

    fun setMargin(margin: Int) {
        this.margin = margin
    }

    /**
     * Replaces the content of [container] with the grid; [parent] (the container or a view
     * around it) gets the padding.
     */
    fun attach(container: LinearLayout, parent: LinearLayout) {
        container.removeAllViews()
        container.orientation = LinearLayout.VERTICAL
        parent.setPadding(padding, padding, padding, padding)

        val items = getItems()
        var row: LinearLayout? = null
        var inRow = 0
        for (item in items) {
            if (item.id == SECTION_ID) {
                fillRow(row, inRow)
                row = null
                container.addView(createHeader(item.title), rowParams(gap))
                continue
            }
            if (item.header) {
                // a highlighted statistic takes a row of its own
                fillRow(row, inRow)
                row = null
                val view = onCreateView(item, container)
                view.minimumHeight = itemHeight
                container.addView(view, rowParams(rowSpacing))
                onItemBound(view, item)
                continue
            }
            if (row == null || inRow >= columns) {
                row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                container.addView(row, rowParams(rowSpacing))
                inRow = 0
            }
            val view = onCreateView(item, row)
            view.minimumHeight = itemHeight
            val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            lp.setMargins(if (inRow == 0) 0 else columnSpacing, margin, 0, margin)
            row.addView(view, lp)
            onItemBound(view, item)
            inRow++
        }
        fillRow(row, inRow)
        onItemsLoaded(items)
        onBind()
    }

    // keeps the cells of an unfinished row as wide as the others
    private fun fillRow(row: LinearLayout?, count: Int) {
        if (row == null) return
        var inRow = count
        while (inRow in 1 until columns) {
            row.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
            inRow++
        }
    }

    private fun rowParams(top: Int) = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply { topMargin = top }

    companion object {
        /** ID of the items that carry a section's title. */
        const val SECTION_ID = -9223372036854775807L
    }

    private fun createHeader(title: String): TextView = TextView(context).apply {
        text = title
        setTypeface(typeface, Typeface.BOLD)
    }
}
