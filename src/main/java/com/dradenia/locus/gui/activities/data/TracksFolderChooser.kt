/*
 * Mirrors the points chooser for tracks: it lists track folders from the track database and
 * toggles a folder's visibility. Three behaviours differ. The add button hands off to the track
 * actions' add options. A hidden folder offers only show previous or show all, in a popup menu,
 * with no filters. After a menu operation only the tapped item is refreshed through
 * dualScreen.refreshItem. Stored visibility state is handled the same way, through
 * loadFolderVisibleState, storeFolderVisibleState2 and folderStateKey.
 */
package com.dradenia.locus.gui.activities.data

import android.view.View
import android.widget.LinearLayout
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import o.AppContext
import o.BaseActivity
import o.AppSettings
import o.CoreActivity
import o.FolderActions
import o.ExpandableItemAdapter as FolderAdapter
import o.FolderEditor
import o.FolderActions as FolderOperations
import o.FolderActions as FolderSettings
import o.FragmentArgs
import o.SpinnerItem as ListItemParams
import o.LoadingSwitcher
import o.PoiItem
import o.TrackRecord as Track
import o.TrackDatabase as TrackManager
import o.ResourceUtils
import o.WaypointDatabase

class TracksFolderChooser : DataFolderChooser() {

    /**
     * Returns the same track database instance that the other methods obtain through
     * hasSelectedItems.
     */
    override fun saveExpandState(): WaypointDatabase<*> = hasSelectedItems()

    /**
     * Returns the TrackManager singleton typed as a generic WaypointDatabase, not a flag.
     */
    fun hasSelectedItems(): WaypointDatabase<*> {
        return TrackManager.getInstance()
    }

    override fun buildItemList(): MutableList<PoiItem> {
        val database = hasSelectedItems()
        val folderItems = mutableListOf<PoiItem>()
        if (database.inUse().isEmpty()) {
            return folderItems
        }
        // The cast narrows the database to its track type so buildFolderList can fill folderItems
        // in place.
        buildFolderList(folderItems, database as WaypointDatabase<Track>)
        return folderItems
    }

    override fun onBottomContentBound(llContainer: LinearLayout) {
        // In dual screen mode no bottom click listener is set.
        if (act.isDualScreenMode) {
            return
        }
        setBottomClickListener(View.OnClickListener {
            AppContext.getTrackActions()
                .showAddOptions(act as BaseActivity)
        })
    }

    override fun onStateViewBound(loadingSwitcher: LoadingSwitcher) {
        loadingSwitcher.setEmptyContent(
            R.drawable.var_panel_info_empty_01,
            ResourceUtils.getS(R.string.nothing_here_yet),
            ResourceUtils.getSwithImage(R.string.tab_points_tracks_add_folder_desc, R.drawable.ic_add)
        )
        loadingSwitcher.setButtonListener(0, View.OnClickListener {
            // Opens the folder editor with type 2, the same type value this class passes to
            // onMenuItemClicked.
            FolderEditor.open(act, 2, 12202)
        })
    }

    override fun bindItemView(view: View, itemSub: FragmentArgs) {
        // register pop menu
        val item = itemSub.data as ListItemParams
        val itemId = item.getId()
        val menu = PopupMenuEx(act, view).apply {
            addMenuItems(this)
            addAction { item1 ->
                // assign correct selection actions
                val selectionActions = object : DataFolderChooser.SelectionActions {
                    override fun getSelectionCount(): Int = 12044

                    override fun clearSelection() {
                        // The cast throws if act is not a CoreActivity.
                        FolderActions.start(act as CoreActivity, itemId, FolderSettings.Mode.DEFAULT)
                    }
                }

                // handle touch
                onMenuItemClicked(item1.getId(), selectionActions, 2, itemId, object : FolderOperations.OnDoneListener {
                    override fun onDone() {
                        // Only the tapped folder item is refreshed, not the whole list.
                        dualScreen.refreshItem(itemSub)
                    }
                })
                true
            }
        }
        menu.show()
    }

    override fun createGroupOptions(): FolderAdapter.MenuListener {
        return object : FolderAdapter.MenuListener {
            override fun onItemAction(view: View, itemSub: FragmentArgs) {
                showItemMenu(view, itemSub)
            }
        }
    }

    private fun showItemMenu(view: View, itemSub: FragmentArgs) {
        // get base variables
        val item = itemSub.data as ListItemParams
        val groupId = item.getId()

        val tm = hasSelectedItems()
        // As with points: zero visible opens the folder, a partial count stores the state, and a
        // full count overwrites it; the last two then hide all.
        val pos = tm.getVisibleStats().countVisible(groupId)
        val size = tm.getItemStats().countItems(groupId)

        // open folder
        if (pos == 0) {
            val fPrevious = loadFolderVisibleState(tm, groupId)
            // The popup appears only when a previous state exists; otherwise the folder is shown
            // in full straight away.
            if (fPrevious.count() > 0) {
                val menu = PopupMenuEx(act, view).apply {
                    addItem(1, ResourceUtils.getS(R.string.show_previous))
                    addItem(2, ResourceUtils.getS(R.string.show_all))
                    addAction { item1 ->
                        val id = item1.getId().toInt()
                        // Ids other than 1 and 2 do nothing, but the click is still reported as
                        // handled.
                        if (id == 1) {
                            // show previous state
                            runWaypointTask(tm, groupId, itemSub, 1, fPrevious)
                        } else if (id == 2) {
                            // show all
                            runWaypointTask(tm, groupId, itemSub, 1, null)
                        }
                        true
                    }
                }
                menu.show()
            } else {
                // has no previous
                runWaypointTask(tm, groupId, itemSub, 1, null)
            }

        } else {
            // remember current visibility state
            if (pos < size) {
                // A partially visible folder has its visible set stored for a later show previous.
                super.storeFolderVisibleState2(tm, groupId)
            } else {
                // When every track is visible, the stored state key is overwritten, which discards
                // any earlier partial state.
                val key = folderStateKey(groupId)
                AppSettings.getInstance().setString(key, "")
            }

            // run hide items - hide all
            runWaypointTask(tm, groupId, itemSub, 2, null)
        }
    }
}
