package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Grid of buttons, [columns] in a row of [lineHeight] pixels (in a scroll view if [scrolls]): the [items] made into views by
 * [createItemView], a header item (id -Long.MAX_VALUE) shown as a title line over its buttons.
 */
abstract class StatsGridAdapter(
    protected val context: Context,
    private val lineHeight: Int,
    private val columns: Int,
    private val scrolls: Boolean
) {

    /** One cell of the grid: its [id] and [label]. */
    class StatsGridItem(val id: Long, val label: String) {
        override fun toString(): String = "StatsGridItem[$id, $label]"
    }

    /** The grid's items, in order. */
    abstract val items: MutableList<StatsGridItem>

    /** Binds [item] to its view [btn]. */
    abstract fun bindItemView(btn: View, pDef: StatsGridItem)

    /** View of [pDef] in the row [parent], null for none. */
    abstract fun createItemView(pDef: StatsGridItem, parent: LinearLayout): View?

    /** The grid was built from [defs]. */
    abstract fun onItemsChanged(defs: List<StatsGridItem>)

    /** A button of the grid: [name] under its [icon]. */
    fun createButton(parent: LinearLayout, name: CharSequence, icon: Drawable?): View =
        Button(parent.context).apply {
            text = name
            isAllCaps = false
            icon?.takeIf { it.bounds.isEmpty }?.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            setCompoundDrawables(null, icon, null, null)
        }

    /** The grid's view. */
    fun createView(): View {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val data = items
        var row: LinearLayout? = null
        for (item in data) {
            if (item.id == -Long.MAX_VALUE) {
                root.addView(TextView(context).apply { text = item.label })
                row = null
                continue
            }
            if (row == null || row.childCount >= columns) {
                row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL; weightSum = columns.toFloat() }
                root.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight))
            }
            val view = createItemView(item, row) ?: continue
            bindItemView(view, item)
            row.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
                gravity = Gravity.CENTER
            })
        }
        onItemsChanged(data)
        return if (scrolls) android.widget.ScrollView(context).apply { addView(root) } else root
    }
}
