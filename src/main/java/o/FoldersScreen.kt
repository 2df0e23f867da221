/*
 * Shows folders from the service registry in an expandable list and builds an add menu through its
 * refresh action. The add menu lists up to three folders looked up by id, a header and a create
 * entry. The create entry opens a dialog, and any other entry opens that folder. A group click
 * deletes the folder whose id the clicked item's MenuEntry holds. An item opens a popup whose
 * choice goes to runAction, which gets a callback that opens the item and a lambda that reloads
 * the screen.
 */
package o

import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

class FoldersScreen : ExpandableListPanel() {
    companion object {
        private fun onGroupClicked(trace: FoldersScreen, view: View, item: DualAdapterItemSub) {
            // The non-null assertion and cast throw if the item's data is null or is not a
            // MenuEntry.
            val id = (item.data!! as MenuEntry).id
            FolderActions.delete(trace.activity, id)
        }

        private fun onItemClicked(trace: FoldersScreen, entry: MenuEntry): Boolean {
            // 1312 is the "new folder" entry of the add menu
            if (entry.id == 1312L) {
                DialogHelper.showDialog(trace.activity, 1, 12202)
            } else {
                FolderRepository.openFolder(
                    entry.id,
                    trace.activity,
                    null,
                    UiAction.SCREEN_DATA_MANAGER
                )
                Tracker.track()
            }
            // Returns true on both branches, so every selection counts as handled.
            return true
        }

        private fun showCreateDialog(trace: FoldersScreen, view: View) {
            DialogHelper.showDialog(trace.activity, 1, 12202)
        }

        private fun refreshMenu(trace: FoldersScreen, view: View) {
            trace.buildMenu()
        }

        private fun reloadScreen(trace: FoldersScreen) {
            trace.reload(true)
        }
    }

    private fun buildMenu() {
        val items = arrayListOf<MenuEntry>()

        // Each lookup is skipped when findById or the factory yields null, so the menu holds only
        // the folders found, in the order of these lines.
        FolderRepository.findById(10013L)?.let { MenuItemFactory.create(it) }?.let { items.add(it) }
        FolderRepository.findById(10019L)?.let { MenuItemFactory.create(it) }?.let { items.add(it) }

        // Only this third folder's entry gets its description replaced before it is added.
        FolderRepository.findById(10043L)?.let { MenuItemFactory.create(it) }?.let {
            it.setDescription(R.string.import_data_desc_points)
            items.add(it)
        }

        // This header sits between the looked-up folders and the create entry.
        items.add(MenuEntry.create(R.string.folders))

        MenuEntry(1312L).apply {
            setTitle(R.string.folder)
            setIcon(R.drawable.ic_folder_add)
            setDescription(R.string.new_folder_desc_points)
            items.add(this)
        }

        MenuDialog.show(
            MenuDialog.Builder(activity, true).setAction(R.string.add, R.drawable.ic_add),
            items
        ) { onItemClicked(this, it) }
    }

    override fun setupEmptyState(script: EmptyStateView) {
        script.setup(
            R.drawable.ill_empty,
            EmptyState.Text(R.string.no_data_in_list),
            EmptyState.Text(
                R.string.tab_points_tracks_add_folder_desc,
                EmptyState.Action.WithIcon(R.drawable.ic_add)
            )
        )
        // The empty-state action opens the same dialog as the menu's create entry.
        script.setAction(0) { view -> showCreateDialog(this, view) }
    }

    /**
     * Groups are added only when the registry's query is non-empty; otherwise an empty list is
     * returned.
     */
    override fun createGroups(): List<Group2> = arrayListOf<Group2>().also { groups ->
        ServiceRegistry.get().let { repo ->
            if (repo.query().isNotEmpty()) {
                addGroups(groups, repo)
            }
        }
    }

    /**
     * Both this method and dataRepository return ServiceRegistry.get(), the same source
     * createGroups queries.
     */
    override fun repository(): Repository<*> {
        return dataRepository()
    }

    fun dataRepository(): Repository<*> {
        return ServiceRegistry.get()
    }

    override fun bindItem(view: View, item: DualAdapterItemSub) {
        val itemId = (item.data!! as MenuEntry).id
        Popup(activity, view).also { popup ->
            addToScreen(popup)
            popup.setOnSelect { entry ->
                val callback = object : ExpandableListPanel.ActionCallback {
                    override fun execute() {
                        ItemScreen.open(activity, itemId, ScreenLauncher.Mode.DEFAULT)
                    }

                    override fun actionCode(): Int {
                        return 12043
                    }
                }
                // Passes the popup entry's id and this item's id; the trailing lambda reloads with
                // true.
                runAction(entry.id, callback, 1, itemId) { reloadScreen(this) }
                true
            }
            popup.show()
        }
    }

    override fun fillLayout(layout: LinearLayout) {
        // The refresh handler is set only while the activity is not busy.
        if (!activity.isBusy()) {
            setOnRefresh { view -> refreshMenu(this, view) }
        }
    }

    override fun createGroupListener(): ExpandableItemAdapter.ClickListener {
        return ExpandableItemAdapter.ClickListener { view, item -> onGroupClicked(this, view, item) }
    }
}
