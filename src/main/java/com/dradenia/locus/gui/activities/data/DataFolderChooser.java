/*
 * Left-hand list of a dual-screen data manager that shows the folders of a WaypointDatabase, which
 * subclasses supply through saveExpandState(). Folders appear as groups of FragmentArgs children,
 * and each child's data is the folder's SpinnerItem. buildFolderList fills the list: root items go
 * under a hidden group, and each root folder becomes a visible group holding its child folders.
 * Folder loads, clears and bulk clearing run as WorkerTaskDialog tasks whose completion calls
 * refreshAfterChange or refreshItems. Per-folder ID lists are kept in app settings as Base64 of a
 * count followed by longs, and static helpers toggle two folder-visibility settings and trigger a
 * global refresh.
 */
package com.dradenia.locus.gui.activities.data;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx;
import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;

import o.ActivityLauncher;
import o.ActivityLauncher2;
import o.AppSettings;
import o.Base64Util;
import o.ChangeNotifier;
import o.ListItemView;
import o.DataManager;
import app.DialogBuilder;
import o.DatabaseProvider;
import o.ErrorLogger;
import o.FolderActions;
import o.FolderChildOptions;
import o.FolderEditor;
import app.Group;
import o.FragmentArgs;
import o.HostActivity;
import o.IconLoader;
import o.ExpandableItemAdapter;
import o.PoiItem;
import o.RefreshManager;
import o.ResourceUtils;
import o.SpinnerItem;
import o.StreamUtils;
import o.TaskCallback;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;
import o.TaskRunner;
import o.TrackIdList;
import o.TrackDatabase;
import kotlin.Unit;
import o.WaypointDatabase;
import app.Logger4;

public abstract class DataFolderChooser extends DualScreenLeft {

    @Override
    public boolean isItemLocked(FragmentArgs item) {
        return false;
    }

    @Override
    public void onTopContentBound(LinearLayout contentView) {
        // The top header shows the tap-icon hint; the show/hide hint is set as secondary text in
        // the callback.
        ListItemView.Companion.show(contentView,
                ResourceUtils.get(R.string.chv_data_manager_tap_icon),
                (ListItemView view) -> {
                    view.setTextSec(ResourceUtils.get(R.string.tap_to_show_hide_content_folder));
                    return Unit.INSTANCE;
                });
    }

    /**
     * Re-reads the folder by the id in item.data and rebinds its title, subtitle, icon and data; a
     * folder that is no longer found leaves the item as it was.
     */
    @Override
    public void onItemRefresh(FragmentArgs item) {
        // get latest values from the parent
        SpinnerItem si = saveExpandState().getFolder(
                ((SpinnerItem) item.data).getId(), false);

        // bind item values
        if (si != null) {
            bindFolderItem(item, si);
        }

    }

    /**
     * Opens the folder whose id the host activity requested, such as the one stored before an
     * import; a negative id means there is no request.
     */
    @Override
    public void onViewsShown() {
        // check for availability of request item
        long requestedId = ((HostActivity) activity).getRequestedId();
        if (requestedId < 0) {
            return;
        }

        // get WaypointsDatabase ID
        long folderId = saveExpandState().toFolderId(requestedId);
        // try to find appropriate argument
        FragmentArgs found = null;
        // Linear search over every group's children; the requested id is first mapped with
        // toFolderId and then compared with each child's SpinnerItem id.
        for (int i = 0, m = getItems().size(); i < m; i++) {
            PoiItem group = getItems().get(i);
            for (int j = 0, n = group.getChildren().size(); j < n; j++) {
                FragmentArgs child = group.getChildren().get(j);
                SpinnerItem folder = (SpinnerItem) child.data;
                if (folder.getId() == folderId) {
                    // This break only leaves the inner loop, hence the check on found below.
                    found = child;
                    break;
                }
            }
            // in case there is FragmentArgs, break loop
            if (found != null) {
                break;
            }
        }

        // in case there is appropriate data, show them
        if (found == null) {
            // A missing folder is only logged, and no detail is shown.
            Logger4.e(null, "afterLayoutSet(), unable to find a folder with ID:" + folderId);
        } else {
            getDualScreen().showItemDetail2(found);
        }
    }

    /**
     * Refreshes one folder row after its data changed: rebinds it, updates the adapter, and
     * re-shows the detail pane only when the right fragment displays this same item id. It then
     * notifies global listeners.
     */
    void refreshAfterChange(final FragmentArgs item) {
        onItemRefresh(item);

        notifyAdapterChanged();
        if (DualScreenFragment.isDualScreenAllowed(activity)) {
            DualScreenRight ds = getDualScreen().getRightFragment();
            if (ds != null && ds.getItemId().equals(item.getId())) {
                getDualScreen().showItemDetail2(item);
            }
        }
        ChangeNotifier.INSTANCE.notifyChanged();
    }

    /**
     * Runs a folder operation in a non-cancelable, indeterminate task dialog. Action 1 loads
     * waypoints: all of them when ids is null, otherwise only the listed ids. Action 2 clears the
     * folder. Any other action does nothing and keeps result true.
     */
    void runWaypointTask(
            final WaypointDatabase database,
            final long folderId,
            final FragmentArgs item,
            final int action,
            final TrackIdList ids) {
        // create task
        WorkerTaskDialog taskDialog = new WorkerTaskDialog();
        taskDialog.setTask(new TaskCallback() {
            @Override
            public void run(TaskRunner task) {
                boolean result = true;

                // perform load data
                if (action == 1) {
                    if (ids == null) {
                        result = database.loadWaypoints(folderId, WaypointDatabase.LoadMode.LOAD_ALL, task, null);
                    } else {
                        result = database.loadWaypoints(folderId, WaypointDatabase.LoadMode.ONLY_FILTER, task, ids);
                    }

                    // perform clean data
                } else if (action == 2) {
                    result = database.clearFolder(folderId, task);
                }

                // refresh UI
                if (!result) {
                    // When the operation returns false, the item is also refreshed, posted to the
                    // UI thread because the views must be touched there; onFinished refreshes it
                    // as well.
                    HostActivity activity = DataFolderChooser.this.activity;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            refreshAfterChange(item);
                        }
                    });
                }
            }

            @Override
            public void onFinished() {
                refreshAfterChange(item);
            }

            @Override
            public int getTotal() {
                // The total comes from the database's per-folder item count.
                return database.counter.countItems(folderId);
            }

            @Override
            public boolean isCancelable() {
                return false;
            }

            @Override
            public boolean isIndeterminate() {
                return true;
            }
        });
        activity.showDialog(taskDialog, "DIALOG_TAG_HANDLE_WAYPOINTS");
    }


    /**
     * Builds the settings key from the database type and the folder id; for example, a DataManager
     * with folder 7 gives KEY_FOLDER_ID_WAYPOINTS_LOADED_7. Other database types get an empty key.
     */
    String folderStateKey(long folderId) {
        if (saveExpandState() instanceof DataManager) {
            return "KEY_FOLDER_ID_WAYPOINTS_LOADED_" + folderId;
        } else if (saveExpandState() instanceof TrackDatabase) {
            return "KEY_FOLDER_ID_TRACKS_LOADED_" + folderId;
        } else {
            return "";
        }
    }

    /**
     * Reads back the ID list that storeFolderVisibleState2 wrote for this folder. No stored value
     * gives an empty list; a decoding or read error is logged, and the IDs read before it are
     * returned.
     */
    TrackIdList loadFolderVisibleState(WaypointDatabase database, long folderId) {
        TrackIdList out = new TrackIdList();
        DataInputStream dis = null;

        // try to load data from preferences
        try {
            // check for object existence (delete if needed)
            String key = folderStateKey(folderId);
            // Any copy of the key in AppSettings.prefs is removed; the value itself is read from
            // AppSettings.values.
            if (AppSettings.prefs.contains(key)) {
                AppSettings.prefs.remove(key);
            }

            // read previous value
            String geozones = AppSettings.values.getString(key, "");
            if (geozones.length() == 0) {
                return out;
            }

            // transform data to the bytes
            byte[] bytes = Base64Util.INSTANCE.decode(geozones);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bais);

            // read records
            int count = dis.readInt();
            // The layout is a 4-byte count followed by that many 8-byte ids, so the IDs [5, 9]
            // take 20 bytes, or 28 Base64 characters.
            for (int i = 0; i < count; i++) {
                long id = dis.readLong();
                out.add(id);
            }

        } catch (Exception ex) {
            Logger4.e(ex, "storeFolderVisibleState(" + database + ", " + folderId + ")");
        } finally {
            // close all streams
            if (dis != null) {
                StreamUtils.closeQuietly(dis);
            }
        }
        return out;
    }

    /**
     * Saves the folder's current ID list from database.folderStates under folderStateKey, in the
     * layout that loadFolderVisibleState reads; on any error it is logged and nothing is stored.
     */
    void storeFolderVisibleState2(WaypointDatabase database, long folderId) {
        DataOutputStream dos = null;
        try {
            // write all visible IDs
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            TrackIdList visibleIds = database.folderStates.getFolderState(folderId);
            dos.writeInt(visibleIds.size());
            for (int i = 0, m = visibleIds.size(); i < m; i++) {
                dos.writeLong(visibleIds.get(i));
            }

            // transform into Base64
            dos.flush();
            String key = folderStateKey(folderId);
            String value = Base64Util.INSTANCE.encode(baos.toByteArray());
            AppSettings.values.putString(key, value);
        } catch (Exception ex) {
            Logger4.e(ex, "storeFolderVisibleState(" + database + ", " + folderId + ")");
        } finally {
            // close all streams
            if (dos != null) {
                StreamUtils.closeQuietly(dos);
            }
        }
    }

    /**
     * Clears every folder that still holds items, in a non-cancelable task; when no folder holds
     * any, only a toast is shown.
     */
    void deselectAll() {
        // load all current data
        final List<PoiItem> items = getItems();
        if (!hasSelectedItems()) {
            ErrorLogger.INSTANCE.showToast(R.string.nothing_to_remove);
            return;
        }

        // generate task
        WorkerTaskDialog taskDialog = new WorkerTaskDialog();
        taskDialog.setTask(new TaskCallback() {

            @Override
            public void run(TaskRunner task) {
                int done = 0;
                // iterate over all items
                for (int i = 0, m = items.size(); i < m; i++) {
                    PoiItem pi = items.get(i);
                    // iterate over all children
                    for (int j = 0, n = pi.getChildren().size(); j < n; j++) {
                        FragmentArgs fa = pi.getChildren().get(j);
                        long folderId = ((SpinnerItem) fa.data).getId();
                        // Only folders whose first count is positive are cleared, but every child
                        // advances progress. Progress is published with a post-increment, so with
                        // groups of 3 and 2 children getTotal is 5 and progress runs from 0 to 4.
                        int number = saveExpandState().getCounts(folderId)[0];
                        if (number > 0) {
                            saveExpandState().clearFolder(folderId, null);
                        }
                        // update progress
                        task.publishProgress(done++);
                    }
                }
            }

            @Override
            public void onFinished() {
                // The whole list is rebuilt once, after the task.
                refreshItems(true);
            }

            @Override
            public int getTotal() {
                int total = 0;
                for (int i = 0, m = items.size(); i < m; i++) {
                    total += items.get(i).getChildren().size();
                }
                return total;
            }

            @Override
            public boolean isCancelable() {
                return false;
            }
        });
        activity.showDialog(taskDialog, "DIALOG_TAG_DESELECT_ALL");
    }


    /*****************************************************************************************/
    /** BUILDING ITEMS **/
    /*****************************************************************************************/

    protected void buildFolderList(List<PoiItem> items, WaypointDatabase waypointDatabase) {
        // PoiItem for the primary items
        PoiItem mcUser = new PoiItem("-1", -1, "", null);
        // Root items sit in a hidden group with id "-1", added ahead of the root folder groups.
        mcUser.setVisibility(PoiItem.Visibility.HIDDEN);
        items.add(mcUser);

        // add primary items
        List<Group> primary = waypointDatabase.getRootItems((long[]) null);
        addFolderItems(mcUser, primary, waypointDatabase);

        // secondary items
        List<Group> secondary = waypointDatabase.getRootFolders((long[]) null);
        for (int i = 0; i < secondary.size(); i++) {
            Group wfs = secondary.get(i);
            // Each root folder becomes a visible group keyed by its id, positioned by its index,
            // given a folder icon and holding its child folders.
            PoiItem mc = new PoiItem(String.valueOf(wfs.getId()), i,
                    wfs.getName(), IconLoader.INSTANCE.load(R.drawable.ic_folder).get());
            mc.setVisibility(PoiItem.Visibility.NORMAL);
            items.add(mc);

            addFolderItems(mc, waypointDatabase.getChildFolders(wfs.getId()), waypointDatabase);
        }
    }

    /**
     * Wraps each Group as a SpinnerItem whose visibility comes from its counts, and gives it a
     * child id made of the parent id, an underscore and its index, such as "-1_2" or "42_0". The
     * group's title ends with the child count.
     */
    private void addFolderItems(PoiItem mc, List<Group> items, WaypointDatabase waypointDatabase) {
        for (int i = 0, m = items.size(); i < m; i++) {
            SpinnerItem si = items.get(i).createEvent();
            si.setVisibility(WaypointDatabase.Category.fromCode(waypointDatabase.getCounts(si.getId())));

            FragmentArgs fa = new FragmentArgs(mc.getId() + "_" + i, i, si.getName(), null);
            bindFolderItem(fa, si);
            mc.getChildren().add(fa);
        }
        mc.setTitle(ResourceUtils.get(R.string.folders) + ": " + items.size());
    }

    /**
     * Subclasses supply the database that every lookup, count and clear in this class goes
     * through.
     */
    abstract WaypointDatabase saveExpandState();
    public abstract void bindItemView(View view, FragmentArgs item);

    /**
     * True as soon as any child folder's first count is positive; a null or empty list gives
     * false.
     */
    private boolean hasSelectedItems() {
        List<PoiItem> items = getItems();
        if (items == null || items.size() == 0) {
            return false;
        }

        for (int i = 0, m = items.size(); i < m; i++) {
            PoiItem pi = items.get(i);
            for (int j = 0; j < pi.getChildren().size(); j++) {
                long folderId = ((SpinnerItem) pi.getChildren().get(j).data).getId();
                int number = saveExpandState().getCounts(folderId)[0];
                if (number > 0) {
                    return true;
                }
            }
        }
        return false;
    }



    /*****************************************************************************************/
    /** CONTEXT ACTIONS HANDLING **/
    /*****************************************************************************************/

    @Override
    public ExpandableItemAdapter.MenuListener createChildOptions() {
        return new FolderChildOptions(this);
    }

    /**
     * Folders count as shown only when both settings are true.
     */
    public static boolean isFoldersShown() {
        return AppSettings.INSTANCE.primaryFolderSetting().get()
                && AppSettings.INSTANCE.secondaryFolderSetting().get();
    }

    /**
     * Both flags are set through the private setters, so the refresh runs once rather than twice.
     */
    public static void setFoldersVisible(boolean userShown) {
        setPrimaryFlag(userShown);
        setSecondaryFlag(userShown);
        notifyVisibilityChanged();
    }

    public static void setPrimaryVisible(boolean userShown) {
        setPrimaryFlag(userShown);
        notifyVisibilityChanged();
    }

    /**
     * The setters only store the flag; their callers trigger the refresh.
     */
    private static void setPrimaryFlag(boolean userShown) {
        AppSettings.INSTANCE.primaryFolderSetting().set(userShown);
    }

    public static void setSecondaryVisible(boolean routesShown) {
        setSecondaryFlag(routesShown);
        notifyVisibilityChanged();
    }

    private static void setSecondaryFlag(boolean routesShown) {
        AppSettings.INSTANCE.secondaryFolderSetting().set(routesShown);
    }

    private static void notifyVisibilityChanged() {
        RefreshManager.INSTANCE.get().refresh();
    }

    protected void addMenuItems(PopupMenuEx menu) {
        menu.addItem(103L, (Object) R.string.edit, R.drawable.ic_edit);
        menu.addItem(101L, (Object) R.string.import_action, R.drawable.ic_import);
        menu.addItem(102L, (Object) R.string.export, R.drawable.ic_export);
        // Delete is enabled only while the database holds more than one folder, so the last folder
        // can't be deleted from this menu.
        menu.addItem(104L, (Object) R.string.delete, R.drawable.ic_delete)
                .setEnabled(saveExpandState().getAllFolders((long[]) null).size() > 1);
    }

    /**
     * Handles the folder context menu; only import returns true, and every other id, including
     * unknown ones, returns false.
     */
    protected boolean onMenuItemClicked(long itemId, SelectionActions selectionActions, int positionId, long folderId, FolderActions.Callback callback) {
        if (itemId == 101L) {
            ((HostActivity) activity).setRequestedId(folderId);
            // The folder id was first stored as the host's requested id, which onViewsShown reads
            // back to reopen this folder.
            ActivityLauncher2.INSTANCE.launchImport(activity, selectionActions.getSelectionCount());
            return true;

        } else if (itemId == 102L) {
            selectionActions.clearSelection();
        } else if (itemId == 103L) {
            FolderEditor.INSTANCE.edit(activity, positionId, folderId, 12250);
        } else if (itemId == 104L) {
            // prepare dialog
            WaypointDatabase database = DatabaseProvider.INSTANCE.getDatabaseAt(positionId);
            // positionId selects the database; confirming the delete dialog calls
            // onFolderLongClick with that database.
            new DialogBuilder(activity, DialogBuilder.DialogType.DELETE)
                    .setMessage(database.getFolderById(folderId).getName())
                    .setBuilder(DialogBuilder.build(activity,
                            IconLoader.INSTANCE.load(R.drawable.ic_warning).getDrawable(),
                            ResourceUtils.get(R.string.warning),
                            ResourceUtils.get(R.string.all_data_will_be_removed)))
                    .setPositiveListener((dialog, view, which) ->
                            onFolderLongClick(database, folderId, callback, dialog, view, which))
                    .show();
        }
        return false;
    }

    /**
     * On confirmation, the folder, its database and the callback are passed to
     * FolderActions.showFolder with the flags true and false.
     */
    private boolean onFolderLongClick(WaypointDatabase database, long folderId, FolderActions.Callback callback, DialogBuilder dialogBuilder, View view, int dbPos) {
        FolderActions.showFolder(activity, database, folderId, callback, true, false);
        return true;
    }

    /**
     * Sets the title, subtitle, icon and data; an icon that is neither a Bitmap nor an Integer
     * resource leaves the previous icon. The casts in onItemRefresh, onViewsShown and the clear
     * loops rely on the SpinnerItem stored in data.
     */
    private void bindFolderItem(FragmentArgs fa, SpinnerItem item) {
        fa.setTitle(item.getName());
        fa.setSubtitle(item.getSubtitle());
        if (item.getIcon() instanceof Bitmap) {
            fa.setIcon((Bitmap) item.getIcon());
        } else if (item.getIcon() instanceof Integer) {
            fa.setIconRes((Integer) item.getIcon());
        }
        fa.data = item;
        fa.setType(FragmentArgs.Type.MENU);
    }


    /**
     * Selection hooks that onMenuItemClicked uses: the count for import, and clearing for export.
     */
    interface SelectionActions {

        int getSelectionCount();

        void clearSelection();
    }
}
