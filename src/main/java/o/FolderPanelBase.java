package o;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Base class used for managing visible folders panel.
 */
public abstract class FolderPanelBase extends ExpandableListPanel {

    /**
     * Registration comes after super.onCreate, and the matching unregister sits in onDestroy, so
     * onEvent only arrives while the panel exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register to global events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters the same instance that onCreate registered, so a destroyed panel gets no
        // more ItemsChanged events.
        super.onDestroy();
        // unregister from global events
        EventBus.getDefault().unregister(this);
    }

    /*
     * METHODS TO OVERRIDE FOR PANEL TYPE
     */

    /**
     * Panel specific handling of a view for the given folder item.
     * @param view view of the item
     * @param item folder item
     */
    protected abstract void addFolderView(View view, DualAdapterItemSub item);

    /**
     * Interface to obtain {@link StatsManager} instance.
     * @return current statistics manager
     */
    abstract StatsManager getStats();

    /*
     * BASE INTERFACE METHODS WHICH MUST BE SAME FOR ALL CHILDREN
     */

    @Override
    protected boolean handleItemClick(DualAdapterItemSub item) {
        return false;
    }

    @Override
    protected void addHeader(LinearLayout layout) {
        HeaderViews.INSTANCE.addTitle(layout,
                Res.getString(R.string.chv_data_manager_tap_icon),
                b -> {
                    b.setTextSec(Res.getString(R.string.tap_to_show_hide_content_folder));
                    return kotlin.Unit.INSTANCE;
                });

        // add additional content
        FolderPanelViews.getInstance().addViews(this, layout);
    }

    /**
     * Reloads the folder from the stats manager with the flag set to false. A null result leaves
     * the item showing its previous data.
     */
    @Override
    protected void bindFolder(DualAdapterItemSub folder) {
        // reload data of this folder
        FolderItem aRes =
                getStats().loadFolder(((FolderItem) folder.data).getId(), false);
        if (aRes != null) {
            applyItem(folder, aRes);
        }
    }

    @Override
    protected void onViewsShown() {
        // check and show recently selected folder
        long lastFolderId = ((FoldersActivity) activity).getLastFolderId();
        if (lastFolderId < 0) {
            return;
        }
        // Items are matched against the resolved value, not the stored ID. Both loops stop at the
        // first match, so only one item is toggled.
        long lastFolderIndex = getStats().resolveFolderId(lastFolderId);

        // find the item of this folder in all groups
        DualAdapterItemSub aFoundFolder = null;
        for (int i = 0, size1 = getGroups().size(); i < size1; i++) {
            Group2 arf = getGroups().get(i);
            for (int j = 0, size2 = arf.getItems().size(); j < size2; j++) {
                DualAdapterItemSub asl = arf.getItems().get(j);
                if (((FolderItem) asl.data).getId() == lastFolderIndex) {
                    aFoundFolder = asl;
                    break;
                }
            }
            if (aFoundFolder != null) {
                break;
            }
        }

        // check what happened
        if (aFoundFolder == null) {
            Logger4.w("afterLayoutSet(), unable to find a folder with ID:" + lastFolderIndex);
            return;
        }
        getListAdapter().toggleItem(aFoundFolder);
    }

    /**
     * Internal method for updating/reading content for specified sub-folder. It will rebind
     * all assigned items to this folder.
     * @param asl folder to update
     */
    void refreshFolder(final DualAdapterItemSub asl) {
        // update folder content
        bindFolder(asl);

        // check if folder is opened in opposite pane. If so, toggle it
        ensureAttached();
        if (DualPaneFragment.isDualPane(activity)) {
            ActionItemFragment openedItem = getListAdapter().getOpenedItem();
            if (openedItem != null) {
                if (openedItem.getItemId().equals(asl.getId())) {
                    getListAdapter().toggleItem(asl);
                }
            }
        }

        ContentNotifier.INSTANCE.notifyContentChanged();
    }

    /**
     * Method for deselecting all items in all folder in this view.
     */
    void deselectAll() {
        // Keeps the group list from before the dialog starts. The background loop walks this list,
        // not any list rebuilt later.
        final List<Group2> list = getGroups();

        // Checks on the calling thread first, so an empty selection only shows a toast and never
        // opens the dialog.
        if (!hasSelection()) {
            ToastHelper.INSTANCE.show(R.string.nothing_to_remove);
            return;
        }

        // build task
        TaskDialog elp = new TaskDialog();
        elp.setTask(new BackgroundTask() {
            @Override
            public void doInBackground(TaskLoader loader) {
                // loop all folders to find objects to remove
                int done = 0;
                for (int f = 0, size1 = list.size(); f < size1; f++) {
                    Group2 arf = list.get(f);
                    for (int i = 0, size2 = arf.getItems().size(); i < size2; i++) {
                        long itemId = ((FolderItem) arf
                                .getItems().get(i).data).getId();

                        // check if item is selected
                        int[] aRes = getStats().getItemCounts(itemId);
                        // Only items whose first count is positive get an empty selection written,
                        // which leaves unselected items untouched.
                        if (aRes[0] > 0) {
                            getStats().setSelectedItems(itemId, new Long[0], null);
                        }
                        loader.setProgress(done++);
                    }
                }
            }

            @Override
            public void onPostExecute() {
                // refresh panel
                refreshPanel(true);
            }
            @Override
            public int getMaxProgress() {
                int total = 0;
                for (Group2 g : list) {
                    total += g.getItems().size();
                }
                return total;
            }
            // Cannot be cancelled, so a deselect pass is never left half done by the user.
            @Override
            public boolean isCancelable() {
                return false;
            }
        });
        activity.showDialog(elp, "DIALOG_TAG_DESELECT_ALL");
    }

    /**
     * Group order is one hidden group for root records, then one NORMAL group per folder record.
     * Folder groups get their position i and the folder ID as text, e.g. folder 42 becomes group
     * "42".
     */
    protected void buildItems(List<Group2> items,
                                StatsManager stats) {
        // add hidden layer
        Group2 layerGeneral = new Group2("-1", -1, "", null);
        layerGeneral.setKind(Group2.Kind.HIDDEN);
        items.add(layerGeneral);

        // add folder items to general group
        addFolderItems(layerGeneral, stats.getRootRecords((long[]) null), stats);

        // load all available sub-folders into list
        List<FolderRecord> fileLabel = stats.getFolderRecords(null);
        for (int i = 0, size = fileLabel.size(); i < size; i++) {
            FolderRecord rec = fileLabel.get(i);

            // create group
            long fId = rec.getId();
            String fName = rec.getName();
            Group2 arf = new Group2(String.valueOf(fId), i, fName,
                    Icons.INSTANCE.of(R.drawable.ic_folder).toImage());
            arf.setKind(Group2.Kind.NORMAL);
            items.add(arf);

            // add items
            List<FolderRecord> fRecords = stats.getChildRecords(
                    rec.getId());
            addFolderItems(arf, fRecords, stats);
        }
    }

    /**
     * Add a list of objects into parent definition.
     * @param arf parent layer
     * @param records list of objects to add
     * @param stats statistics manager to obtain some data
     */
    private void addFolderItems(Group2 arf,
                                List<FolderRecord> records,
                                StatsManager stats) {
        // parse loaded items
        for (int j = 0, size2 = records.size(); j < size2; j++) {
            FolderRecord rec = records.get(j);
            FolderItem tItem = rec.getItem();

            // get counter for this item
            int[] iCnt = stats.getItemCounts(tItem.getId());
            // Counter text is built from both counts. The first count is the one that decides
            // whether an item counts as selected elsewhere.
            tItem.setCounter(StatsManager.Companion
                    .formatCounts(iCnt[0], iCnt[1]));

            // add to layer
            String layerName = arf.getId();
            DualAdapterItemSub asi = new DualAdapterItemSub(layerName + "_" + j,
                    j, tItem.getName(), null);
            applyItem(asi, tItem);
            arf.getItems().add(asi);
        }

        // add count to the layer
        arf.setDescription(Res.getString(R.string.folders)
                + ": " + records.size());
    }

    /**
     * Get information about currently selected objects.
     * @return {@code true} If at least one item has been selected, {@code false} otherwise.
     */
    private boolean hasSelection() {
        // check if there is something to deselect
        List<Group2> arfs = getGroups();
        // A null or empty group list means there is nothing selected. The loop returns on the
        // first item with a positive first count.
        if (arfs == null || arfs.size() == 0) {
            return false;
        }
        for (int i = 0, size1 = arfs.size(); i < size1; i++) {
            Group2 arf = arfs.get(i);
            for (int j = 0; j < arf.getItems().size(); j++) {
                long itemId = ((FolderItem) arf
                        .getItems().get(j).data).getId();
                int[] aRes = getStats().getItemCounts(itemId);
                if (aRes[0] > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected ExpandableItemAdapter.ItemsBuilder onCreateClickListener() {
        return this::buildItems;
    }

    /**
     * Get if showing this panel is allowed for user.
     * @return {@code true} if it's allowed, {@code false} otherwise
     */
    public static boolean isEnabled() {
        // The panel is shown only when both preferences are true. setEnabled always writes the
        // same value to both.
        return PrefsRegistry.INSTANCE.getFolderPanelEnabled().getValue()
                && PrefsRegistry.INSTANCE.getFolderPanelVisible().getValue();
    }

    /**
     * Set if showing this panel is allowed for user.
     * @param enabled {@code true} if it's allowed, {@code false} otherwise
     */
    public static void setEnabled(boolean enabled) {
        // save to shared preferences
        PrefsRegistry.INSTANCE.getFolderPanelEnabled().setValue(enabled);
        PrefsRegistry.INSTANCE.getFolderPanelVisible().setValue(enabled);
    }

    /**
     * getType is passed to the import starter and run performs the export. This keeps both actions
     * with the caller.
     */
    interface Refresher {
        int getType();
        void run();
    }

    /**
     * IDs 101–104 must match the checks in onMenuItemSelected. Delete is enabled only while more
     * than one folder exists, so the last one cannot be removed.
     */
    protected void addMenuItems(ItemMenu menu) {
        menu.addItem(103L, R.string.edit, R.drawable.ic_edit);
        menu.addItem(101L, R.string.import_action, R.drawable.ic_import);
        menu.addItem(102L, R.string.export, R.drawable.ic_export);
        menu.addItem(104L, R.string.delete,
                R.drawable.ic_delete).setEnabled(getStats().getAllFolders((long[]) null).size() > 1);
    }

    /**
     * Returns true only for import; every other action returns false.
     */
    protected boolean onMenuItemSelected(long menuId,
                                         Refresher refresher,
                                         int position, long itemId, ItemRemover.Callback clickResult) {
        // check requested menu item
        if (menuId == 101L) {
            ((FoldersActivity) activity).setLastFolderId(itemId);
            ImportStarter.INSTANCE.start(activity, refresher.getType());
            return true;
        }

        if (menuId == 102L) {
            refresher.run();

        } else if (menuId == 103L) {
            FolderEditor.INSTANCE.edit(activity,
                    position, itemId, 12250);

        } else if (menuId == 104L) {
            // create confirmation
            final StatsManager stats = StatsManagers.INSTANCE.get(position);
            new ConfirmDialog(activity,
                    ConfirmDialog.Type.DELETE)
                    .setItemName(stats.getRecord(itemId).getName())
                    .setContent(
                            DialogContent.createView(activity,
                                    Icons.INSTANCE.of(
                                            R.drawable.ic_warning).toDrawable(),
                                    Res.getString(R.string.warning),
                                    Res.getString(R.string.all_data_will_be_removed)))
                    .setOnConfirmListener((dialog, view, which) -> {
                        ItemRemover.remove(activity,
                                stats, itemId, clickResult, true, false);
                        return true;
                    }).show();
        }
        return false;
    }

    /**
     * Assign the source item to the destination folder.
     * @param dest destination folder
     * @param source source item
     */
    private void applyItem(DualAdapterItemSub dest, FolderItem source) {
        // assign header names
        dest.setTitle(source.getName());
        dest.setDescription(source.getDescription());

        // assign image if it's set
        if (source.getIcon() instanceof Bitmap) {
            dest.setImage((Bitmap) source.getIcon());
        } else if (source.getIcon() instanceof Integer) {
            dest.setImageResource((Integer) source.getIcon());
        }

        // set main item to store database item and final type
        dest.data = source;
        dest.setKind(DualAdapterItemSub.Kind.MENU);
    }

    /*
     * EVENTS & RECEIVERS
     */

    /**
     * Receive global event because of changes in statistics.
     * @param update an update of global view
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvents.ItemsChanged update) {
        // check if it's for us
        if (update.getManager() != getStats()) {
            return;
        }

        // refresh all visible layers
        List<Group2> groups = getGroups();
        for (int i = 0; i < groups.size(); i++) {
            Group2 group = groups.get(i);
            for (int j = 0; j < group.getItems().size(); j++) {
                DualAdapterItemSub item = group.getItems().get(j);

                // The loops do not stop at a match, so every item showing this folder is
                // refreshed.
                if (((FolderItem) item.data).getId() == update.getFolderId()) {
                    Logger4.d("onEvent(), folder to refresh: " + item.getTitle());
                    refreshFolder(item);
                }
            }
        }
    }
}
