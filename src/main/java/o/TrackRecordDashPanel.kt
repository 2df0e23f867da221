package o

import android.view.View
import android.widget.LinearLayout
import o.DragButtonPanel.DragItem

/**
 * Extended logic for drag panel about visualising DashBoard view.
 */
class TrackRecordDashPanel(
    // parent fragment
    private val owner: TrackRecordFragment,
    // basic context
    context: HostActivity,
    id: Int) : DragButtonPanel(context, id, 2, true) {

    override fun onLayoutChanged() {
        owner.updateState(true)
    }

    /**
     * Item ids equal their position, because buildItems uses the loop index as the id.
     */
    override fun createItemView(item: DragItem, rootView: LinearLayout): View {
        // get correct values
        val position = item.id.toInt()

        // get result view
        return owner.createDashView(position, owner.loadDashValues()[position])
    }

    override fun createItems(): List<DragItem> {
        val result = arrayListOf<DragItem>()

        // get number of items
        val count = AppSettings.trackRecording.dashCount

        // iterate over all items
        for (i in 0 until count) {
            // get item
            val item = DragItem(i.toLong(), "")

            // check if this is first or last item -> this is selected
            if (i == 0 || i == (count - 1)) {
                // size helper looked up by reflection
                val width = try {
                    Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                            .invoke(null, 100.0f) as Float
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                item.setSpan(width.toInt())
                item.setNewLine(true)
            }

            // add item
            result.add(item)
        }

        // return result
        return result
    }

    /**
     * Item ids are the positions before the drag, so values[i] takes the old value at that id. For
     * example, ids [2, 0, 1] over [5, 7, 9] give [9, 5, 7]. Two separate loads keep oldValues
     * unchanged while values is rewritten.
     */
    override fun saveItems(items: List<DragItem>) {
        // load current values
        val oldValues = owner.loadDashValues()

        // prepare new values, copy old ones first
        val values = owner.loadDashValues()

        // iterate over all items, look for old values and swap them
        val c = items.size
        for (i in 0 until c) {
            values[i] = oldValues[items[i].id.toInt()]
        }

        // save values
        owner.saveDashValues(values)

        // refresh view
        reloadItems()
        owner.updateState(true)
    }

    override fun bindItemView(view: View, item: DragItem) {
        // check transmitted view
        if (view !is DashboardItemView) {
            return
        }

        // get clicked item and it's dash ID
        val id = view.valueId

        // get list with all dashboard items
        val valuesList = owner.loadDashValues()

        // get index of clicked item
        val i = valuesList.indexOf(id)

        // open dialog for this item
        owner.openDashPicker(i, id)
    }
}
