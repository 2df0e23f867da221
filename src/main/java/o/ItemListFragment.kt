/*
 * Shows the host's enabled, unfiltered action items in a three-column draggable grid and reports
 * taps back to the host. The host activity supplies the filter at attach time and receives the
 * selected item. Event-bus messages about list or item changes rebuild the grid from the store on
 * the main thread. Drag moves are written straight to the store, whose change events then refresh
 * the grid again.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import o.SpinnerItem as ActionItem

class ItemListFragment : BaseFragment() {

    private lateinit var host: ItemListHost
    private lateinit var recyclerView: RecyclerView
    private lateinit var filter: ItemSettings.Filter
    private val items = ArrayList<ActionItem>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the hosting activity does not implement ItemListHost.
        host = context as ItemListHost

        // The filter is read once per attach, so later filter changes only apply after a new
        // attach.
        filter = host.getItemFilter()

        // Register to event bus
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Unregister from EventBus
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Create recycler view
        val recyclerArgs = ContentBuilder(host as Context) { scrollType = ContentBuilder.ScrollType.RECYCLER_VIEW }
        val created = recyclerArgs.build()
        // The builder is asked for a recycler view, so its container is cast to RecyclerView.
        recyclerView = (created.containerView as RecyclerView)
            .also {
                // Only top and bottom get padding, both half the component padding.
                it.setPadding(0,
                    app.DimenUtils.getPixels(com.dradenia.locus.core.R.dimen.component_padding_half), 0,
                    app.DimenUtils.getPixels(com.dradenia.locus.core.R.dimen.component_padding_half)
                )
                // The adapter shares the same items list, which is why refreshItems refills that
                // list in place instead of replacing it.
                it.adapter = ItemAdapter(host as Context, items)
                    .also { adapter ->
                    adapter.setOnItemClickListener(object: ItemAdapter.OnItemClickListener {
                        override fun onItemClick(
                            adapter: ItemAdapter,
                            item: ActionItem,
                            position: Int
                        ) {
                            // Selection is handed straight to the host; position is ignored.
                            host.onItemSelected(item)
                    } })
                }
            }

        // Requires recyclerView to be assigned, so it runs only after the view is set up above.
        refreshItems()

        // Returns the outer built view, not the recycler itself.
        return created.view
    }

    /**
     * Both handlers run on the main thread because they touch the recycler view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onEvent(event: ActionEvents.ListChanged) {
        refreshItems()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onEvent(event: ActionEvents.ItemChanged) {
        refreshItems()
    }

    /**
     * Load items to view.
     */
    private fun refreshItems() {
        // Clearing and refilling the shared list keeps the adapter's reference valid before
        // notifyDataSetChanged.
        items.clear()
        items.addAll(filteredItems())
        // Setup layout manager
        recyclerView.layoutManager = LayoutManagers.grid(
            AppContext.get(),
            3, items.size, 1, false)
        // The layout manager is rebuilt on every refresh because the item count is one of its
        // arguments.
        recyclerView.adapter?.notifyDataSetChanged()

        // Make items draggable
        DragHelper.attach(recyclerView,
            recyclerView.adapter!! as ItemAdapter,
            object : DragCallback.Listener {
                // Positions are indexes into the filtered list, so the filter is reapplied to map
                // them to store items; for example, moving from 0 to 2 moves the first visible
                // item to the third visible item's place.
                override fun onItemMoved(from: Int, to: Int): Boolean {
                    val currentItems = filteredItems()
                    ActionStore.moveItem(currentItems[from], currentItems[to])
                    return true
        } })
    }

    /**
     * Keeps store order, excluding items whose id the filter rejects or that the store marks
     * disabled; returns a copy, so callers cannot mutate the result.
     */
    private fun filteredItems(): List<ActionItem> {
        return ArrayList<ActionItem>().apply {
            for (item in ActionStore.getItems()) {
                // Keep only items that are not filtered out and are enabled
                if (!filter.isFiltered(item.id.toInt())) {
                    // Add item to list
                    if (ActionStore.isEnabled(item.id))
                        add(item)
                }
            }
        }.toList()
    }
}
