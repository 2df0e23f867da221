/*
 * Lists the point folders of the points database, builds the add menu, and switches a folder's
 * points between shown and hidden. The group action on a folder compares its visible and total
 * point counts. A fully hidden folder is shown again by restoring its stored visible set, by
 * showing everything, or by applying a saved filter. A folder with any visible points first has
 * its state recorded, then is hidden completely. Filtering runs in a worker dialog: each point is
 * checked in the background, and the folder item is refreshed on the UI thread unless the task was
 * cancelled.
 */
package com.dradenia.locus.gui.activities.data

import common.CustomDialog

import android.view.View
import android.widget.LinearLayout
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog
import com.dradenia.locus.core.R
import o.AppActions
import common.AppNavigation
import o.BaseActivity
import o.AppSettings
import o.DataManager as DbPointsProvider
import app.DialogBuilder
import common.FilterStorage
import o.PointsFolderActions as FolderActions
import o.ExpandableItemAdapter as FolderAdapter
import o.FolderEditor
import o.MenuRegistry as FolderManager
import o.FolderActions as FolderOperations
import o.FolderActions as FolderSettings
import o.FragmentArgs
import o.SpinnerItem as ListItemParams
import o.LoadingSwitcher
import o.LocationTracker
import o.PoiItem
import o.PointFilter
import o.WaypointUtils
import common.PointsVisibility
import o.ScreenType
import o.TaskCallback
import o.TaskRunner
import o.ResourceUtils
import o.ProfileRecord as Waypoint
import o.WaypointDatabase
import common.createListItem

class PointsFolderChooser : DataFolderChooser() {

    /**
     * Returns the same points database instance that every other method here reads through
     * hasSelectedItems.
     */
    override fun saveExpandState(): WaypointDatabase<*> = hasSelectedItems()

    /**
     * Despite its name, this returns the points data manager singleton rather than a flag, and all
     * database access in this class goes through it.
     */
    fun hasSelectedItems(): WaypointDatabase<*> {
        return DbPointsProvider.getInstance()
    }

    override fun buildItemList(): MutableList<PoiItem> {
        val database = hasSelectedItems()
        val folderItems = mutableListOf<PoiItem>()
        // With nothing reported by inUse, the empty list is returned without building any folders.
        if (database.inUse().isEmpty()) {
            return folderItems
        }
        // The cast narrows the database to its waypoint type so buildFolderList can fill
        // folderItems in place.
        buildFolderList(folderItems, database as WaypointDatabase<Waypoint>)
        return folderItems
    }

    override fun onBottomContentBound(llContainer: LinearLayout) {
        // In dual screen mode no bottom click listener is set, so the add menu is reachable only
        // from the single-pane layout.
        if (act.isDualScreenMode) return
        setBottomClickListener(View.OnClickListener { buildAddMenu() })
    }

    override fun onStateViewBound(loadingSwitcher: LoadingSwitcher) {
        loadingSwitcher.setEmptyContent(
            R.drawable.var_panel_info_empty_01,
            ResourceUtils.getS(R.string.no_data_in_list),
            ResourceUtils.getSwithImage(R.string.tab_points_tracks_add_folder_desc, R.drawable.ic_add)
        )
        // The empty-state button at index 0 opens the folder editor with the same arguments as the
        // new-folder entry in buildAddMenu.
        loadingSwitcher.setButtonListener(0, View.OnClickListener {
            FolderEditor.open(act, 1, 12202)
        })
    }

    /**
     * Shows a popup menu anchored on the tapped view. A chosen entry goes to onMenuItemClicked
     * with type 1 and this folder's id, and once that operation reports done, the whole list is
     * reloaded with refreshItems(true).
     */
    override fun bindItemView(view: View, itemSub: FragmentArgs) {
        // register pop menu
        val item = itemSub.data as ListItemParams
        val itemId = item.getId()
        val menu = PopupMenuEx(act, view).apply {
            addMenuItems(this)
            addAction { item1 ->
                // assign correct selection actions
                val selectionActions = object : DataFolderChooser.SelectionActions {
                    override fun getSelectionCount(): Int = 12043

                    override fun clearSelection() {
                        FolderActions.start(act as BaseActivity, itemId, FolderSettings.Mode.DEFAULT)
                    }
                }

                // handle touch
                onMenuItemClicked(item1.getId(), selectionActions, 1, itemId, object : FolderOperations.OnDoneListener {
                    override fun onDone() {
                        refreshItems(true)
                    }
                })

                // Returning true reports the menu click as handled.
                true
            }
        }
        menu.show()
    }

    /**
     * The group action on a folder row leads to showItemOptions, the show/hide toggle.
     */
    override fun createGroupOptions(): FolderAdapter.MenuListener {
        return object : FolderAdapter.MenuListener {
            override fun onItemAction(view: View, itemSub: FragmentArgs) {
                showItemOptions(itemSub)
            }
        }
    }

    /**
     * Builds the Add dialog. Up to three predefined entries are looked up by id, and each is
     * skipped when the lookup or createListItem yields null. A Folders header and a new-folder
     * item with id 1312 follow.
     */
    private fun buildAddMenu() {
        val mItems: MutableList<ListItemParams> = mutableListOf()

        // add default folders
        FolderManager.findById(10013L)?.also { folder ->
            createListItem(folder)?.also { mItems.add(it) }
        }
        FolderManager.findById(10019L)?.also { folder ->
            createListItem(folder)?.also { mItems.add(it) }
        }
        FolderManager.findById(10043L)?.also { folder ->
            createListItem(folder)?.also {
                // Only the third predefined entry gets the points-specific import description.
                it.setDescription(R.string.import_data_desc_points)
                mItems.add(it)
            }
        }

        // add folder creation
        mItems.add(ListItemParams.createHeader(R.string.folders))
        mItems.add(ListItemParams(1312).apply {
            setTitle(R.string.folder)
            setIcon(R.drawable.ic_folder_add)
            setDescription(R.string.new_folder_desc_points)
        })

        // show builder
        DialogBuilder.showList(
            CustomDialog.Builder(act, true)
                .setTitleAndIcon(R.string.add, R.drawable.ic_add), mItems,
            object : DialogBuilder.OnItemSelectedListener {
                override fun onItemSelected(selectedItem: ListItemParams): Boolean {
                    // Id 1312 is the new-folder item created above. Any other id is one of the
                    // looked-up entries and is opened through FolderManager on the data manager
                    // screen.
                    if (selectedItem.getId() == 1312L) {
                        FolderEditor.open(act, 1, 12202)
                    } else {
                        FolderManager.open(selectedItem.getId(), act, null, ScreenType.SCREEN_DATA_MANAGER)
                        AppNavigation.onScreenOpened()
                    }
                    return true
                }
            }
        )
    }

    private fun showItemOptions(itemSub: FragmentArgs) {
        // get base variables
        val item = itemSub.data as ListItemParams
        val groupId = item.getId()

        val database = hasSelectedItems()
        // The visible and total counts choose the branch. For example, 0 of 10 visible shows the
        // folder. With 3 of 10, the partial state is stored before hiding. With 10 of 10, the
        // stored state is overwritten before hiding.
        val pos = database.getVisibleStats().countVisible(groupId)
        val size = database.getItemStats().countItems(groupId)

        // open folder
        if (pos == 0) {
            // prepare menu items and stored filters
            val mItems = mutableListOf<ListItemParams>()
            // Saved filters are read again each time a hidden folder is opened.
            val filters = FilterStorage().loadFilters()

            // check for previous state
            val fPrevious = loadFolderVisibleState(database, groupId)
            // A choice dialog appears only when there is something besides showing everything to
            // offer; otherwise the else branch shows all points directly.
            if (fPrevious.count() > 0 || filters.size > 0) {
                if (fPrevious.count() > 0) {
                    mItems.add(ListItemParams(1).apply { setTitle(R.string.show_previous) })
                }
                // Show all is offered whenever the dialog appears, even when only filters exist
                // and there is no previous state.
                mItems.add(ListItemParams(2).apply { setTitle(R.string.show_all) })

                // add possible filters
                if (filters.isNotEmpty()) {
                    mItems.add(ListItemParams.createHeader(R.string.filters))
                    for (f in filters) {
                        // Filter entries all use id 0 and carry their PointFilter as data, which
                        // the listener casts back from getData.
                        mItems.add(ListItemParams(0).apply {
                            setTitle(f.name)
                            setData(f)
                        })
                    }
                }

                // show builder
                DialogBuilder.showList(
                    CustomDialog.Builder(act, true)
                        .setTitle(R.string.select), mItems,
                    object : DialogBuilder.OnItemSelectedListener {
                        override fun onItemSelected(selectedItem: ListItemParams): Boolean {
                            val id = selectedItem.getId()
                            // Ids 1 and 2 both run the waypoint task in mode 1: with the stored
                            // previous set, or with null to show everything. Any other id is
                            // treated as a filter entry.
                            if (id == 1L) {
                                // show previous state
                                runWaypointTask(database, groupId, itemSub, 1, fPrevious)
                            } else if (id == 2L) {
                                // show all
                                runWaypointTask(database, groupId, itemSub, 1, null)
                            } else {
                                // run filter task
                                runFilterTask(
                                    database as DbPointsProvider, groupId, itemSub,
                                    selectedItem.getData() as PointFilter
                                )
                            }
                            return true
                        }
                    })
            } else {
                // has no filters nor previous
                runWaypointTask(database, groupId, itemSub, 1, null)
            }

        } else {
            // remember current visibility state
            if (pos < size) {
                // A partially visible folder has its visible set stored so that show previous can
                // restore it on the next open.
                super.storeFolderVisibleState2(database, groupId)
            } else {
                // When every point is visible, the folder's stored state key is overwritten, which
                // discards any earlier partial state.
                val key = folderStateKey(groupId)
                AppSettings.getInstance().setString(key, "")
            }

            // run hide items - hide all
            runWaypointTask(database, groupId, itemSub, 2, null)
        }
    }

    /**
     * Applies a filter to every point of a folder inside a WorkerTaskDialog, showing points that
     * pass and hiding the rest.
     */
    private fun runFilterTask(
        wdb: DbPointsProvider,
        groupId: Long,
        itemSub: FragmentArgs,
        filter: PointFilter
    ) {
        val waitTask = WorkerTaskDialog()
        waitTask.setTask(object : TaskCallback {

            val isConfirmForClose: Boolean
                get() = false

            val hideCloseButton: Boolean
                get() = true

            override fun onFinished() {
                refreshAfterChange(itemSub)
            }

            // Progress is scaled to the folder's total point count.
            override fun getMaxProgress(): Int {
                return wdb.getItemStats().countItems(groupId)
            }

            // For each point, the full record is loaded and its distance is updated from the last
            // known location. A map point is built with the creation time, the distance and a
            // folder name: the point's icon name, or the folder's media item name when that is
            // empty. filter.isValid then decides between showPoint and hidePoint.
            override fun doInBackground(task: TaskRunner) {
                // apply filter
                val items = wdb.loadPoints(groupId)
                // The folder is fetched once, with the flag true, and passed to every show or hide
                // call in the loop.
                val m = wdb.getFolder(groupId, true)
                val myLoc = LocationTracker.getLastLocation()
                for (wpt in items) {
                    val item = wdb.loadPoint(wpt.getId())
                    wpt.updateDistance(myLoc)
                    val point = WaypointUtils.toMapPoint(item)
                    point.time = wpt.getCreated()
                    point.distance = wpt.getDistance()
                    // The !! throws if the folder lookup by groupId returns null.
                    point.folderName = WaypointUtils.getIconName(item, groupId).ifEmpty { wdb.getFolderById(groupId)!!.mediaItemName() }
                    if (filter.isValid(point)) {
                        PointsVisibility.showPoint(wdb, item.id, groupId, m)
                    } else {
                        PointsVisibility.hidePoint(wdb, item.id, groupId, m)
                    }
                }

                // refresh screen
                if (!task.isCancelled()) {
                    // The refresh is posted to the UI thread because doInBackground runs off it; a
                    // cancelled task reports the interruption instead.
                    act.runOnUiThread(Runnable {
                        refreshAfterChange(itemSub)
                    })
                } else {
                    AppActions.onTaskInterrupted(act)
                }
            }
        })
        // The dialog is shown under a fixed tag.
        act.showDialog(waitTask, "DIALOG_TAG_HANDLE_WAYPOINTS")
    }
}
