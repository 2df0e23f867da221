/*
 * Shows the tracks tab of an item list. Items come from the shared Instantiator instance, an empty
 * state shows an illustration with an add-folder hint, and per-item actions and group clicks are
 * routed to the host activity. The companion helpers take the tab explicitly so the tab's lambdas
 * can call them. Each helper casts the host activity to the interface that its target call needs,
 * and that cast throws if the host doesn't implement it.
 */
package o

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

class TracksTab : ItemsTab() {
    companion object {
        private fun activityOf(tab: TracksTab): HostActivity {
            return tab.hostActivity
        }

        private fun onPanelCreated(tab: TracksTab, view: View) {
            val title = AppContext3.actionHandler()
            title.read(activityOf(tab) as ActionHost)
        }

        private fun showMessage(tab: TracksTab, view: View) {
            val techMessage = FolderDialog
            val activity = activityOf(tab)
            techMessage.show(activity as Activity, 2, 12202)
        }

        /**
         * Opens the clicked item by its id through ContentValues. The item must be non-null and an
         * EventBusException, or this throws.
         */
        private fun handleClick(tab: TracksTab, view: View, panel: ItemHolder) {
            val item = panel.item!!
            val panelId = (item as EventBusException).getId()
            val panel = ContentValues
            val activity = activityOf(tab)
            panel.open(activity as AppActivity, view, panelId)
        }
    }

    override fun instanceType(): Instance<*> {
        return instanceOf()
    }

    fun instanceOf(): Instance<*> {
        return Instantiator.getInstance()
    }

    override fun read(registry: LinearLayout) {
        // A ready host gets no panel callback; otherwise onPanelCreated is registered.
        if (hostActivity.isReady()) return
        read { view -> onPanelCreated(this, view) }
    }

    override fun createItems(): MutableList<ListItem?> {
        val trackInstance = Instantiator.getInstance()
        val items: MutableList<ListItem?> = mutableListOf<ListItem?>()
        val tracks = trackInstance.queryItems()
        // An empty query returns the empty list without calling addItems.
        if (tracks.isEmpty() == true) {
            return items
        }
        addItems(items, trackInstance)
        return items
    }

    override fun setupEmptyView(source: EmptyView) {
        val label = R.drawable.ill_empty
        val code = UiText.Resource(R.string.nothing_here_yet)
        val icon = UiText.Resource(R.string.tab_points_tracks_add_folder_desc, UiText.Arg.Icon(R.drawable.ic_add))
        source.read(label, code, icon)
        // The handler passed here calls showMessage, which opens FolderDialog with 2 and 12202.
        source.read(0) { view -> showMessage(this, view) }
    }

    override fun bindItem(panelId: View, panel: ItemHolder) {

        val itemKey = panel.item!!
        val panelKey = (itemKey as EventBusException).getId()
        val activity = activityOf(this)
        // The Attribute wraps this row's view; its check listener passes the tapped view's id to
        // handleItemAction together with a callback that opens the item and a refresh of this
        // holder in the adapter.
        val view = Attribute(activity as Context, panelId)
        prepareAttribute(view)
        view.setCheck { target ->
            val callback = object : ItemsTab.ActionCallback {
                override fun execute() {
                    // activityOf runs when the action executes, so it uses the host activity at
                    // that moment rather than one captured at bind time.
                    ItemScreen.show(activityOf(this@TracksTab) as DetailHost, panelKey, DisplayOptions.Mode.DEFAULT)
                }

                override fun read(): Int {
                    return 12044
                }
            }
            handleItemAction(target.getId(), callback, 2, panelKey) {
                getListAdapter().read(panel)
            }
            true
        }
        view.finish()
    }

    override fun createGroupListener(): ClickListener.OnItemClick {
        // Group clicks go through handleClick, which opens the clicked item by its id.
        return ClickListener.OnItemClick { panelId, panel ->
            handleClick(this@TracksTab, panelId, panel)
        }
    }
}
