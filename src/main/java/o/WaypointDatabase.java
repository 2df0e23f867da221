package o;

import app.Group;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folders of one kind of item (points or tracks) as the data manager lists them: the folders of
 * the item database ({@link FolderRegistry}), how many items each holds and which of them are
 * shown on the map.
 *
 * @param <T> type of items in the folders
 */
public abstract class WaypointDatabase<T> {

    /** How {@link #loadWaypoints} picks the items to show. */
    public enum LoadMode {
        /** every item of the folder */
        LOAD_ALL,
        /** only the items of the given IDs */
        ONLY_FILTER
    }

    /** How much of a folder is shown on the map: nothing, some of its items or all of them. */
    public enum Category {
        NONE, PARTIAL, ALL;

        /** From the counts of {@link #getCounts}: {shown, all}. */
        public static Category fromCode(int[] counts) {
            if (counts[0] <= 0) {
                return NONE;
            }
            return counts[0] < counts[1] ? PARTIAL : ALL;
        }
    }

    /** Counts of the items in the folders. */
    public final Counter counter = new Counter();

    /** Items of each folder shown on the map. */
    public final FolderStates folderStates = new FolderStates();

    // item type of FolderRegistry
    private final int type;

    protected WaypointDatabase(int type) {
        this.type = type;
    }

    /** Table of the items in the item database; its "parent_id" is the item's folder. */
    protected abstract String getItemsTable();

    protected SQLiteDatabase db() {
        return FolderRegistry.getInstance(type).openDatabase();
    }

    /** Folder of the ID as a list row (name, count of its items as subtitle), null if missing. */
    public SpinnerItem getFolder(long folderId, boolean withCounts) {
        Group folder = FolderRegistry.getInstance(type).getFolder(folderId);
        return folder == null ? null : toSpinner(folder);
    }

    /** Folder of the ID, null if missing. */
    public Group getFolderById(long folderId) {
        return FolderRegistry.getInstance(type).getFolder(folderId);
    }

    /** The ID an activity asked for is the folder ID itself. */
    public long toFolderId(long requestedId) {
        return requestedId;
    }

    /** Every folder that holds items; {@code ids} limits them to those IDs when not null. */
    public List<Group> getAllFolders(long[] ids) {
        List<Group> out = new ArrayList<>();
        for (Group f : FolderRegistry.getInstance(type).getFolders(true)) {
            if (ids == null || contains(ids, f.getId())) {
                out.add(f);
            }
        }
        return out;
    }

    /** Folders in use: every folder that holds items. */
    public List<Group> inUse() {
        return getAllFolders(null);
    }

    /** Folders that are in no group of folders. */
    public List<Group> getRootItems(long[] ids) {
        return getChildFolders(-1L, ids);
    }

    /** Groups of folders. */
    public List<Group> getRootFolders(long[] ids) {
        List<Group> out = new ArrayList<>();
        for (Group f : FolderRegistry.getInstance(type).getFolders(false)) {
            if (ids == null || contains(ids, f.getId())) {
                out.add(f);
            }
        }
        return out;
    }

    /** Folders of the group {@code groupId}. */
    public List<Group> getChildFolders(long groupId) {
        return getChildFolders(groupId, null);
    }

    private List<Group> getChildFolders(long groupId, long[] ids) {
        List<Group> out = new ArrayList<>();
        for (Group f : getAllFolders(ids)) {
            if (f.getParentId() == groupId) {
                out.add(f);
            }
        }
        return out;
    }

    /** {shown on the map, all} items of the folder. */
    public int[] getCounts(long folderId) {
        return new int[]{counter.countVisible(folderId), counter.countItems(folderId)};
    }

    public Counter getVisibleStats() {
        return counter;
    }

    public Counter getItemStats() {
        return counter;
    }

    /** IDs of the items of the folder, in the order they were stored. */
    public TrackIdList getItemIds(long folderId) {
        TrackIdList ids = new TrackIdList();
        try (Cursor c = db().rawQuery("SELECT _id FROM " + getItemsTable() + " WHERE parent_id = ? ORDER BY _id",
                new String[]{String.valueOf(folderId)})) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    /** Shows the items of the folder on the map: all, or those of {@code ids} ({@link LoadMode#ONLY_FILTER}). */
    public boolean loadWaypoints(long folderId, LoadMode mode, TaskRunner task, TrackIdList ids) {
        TrackIdList shown = new TrackIdList();
        for (Long id : getItemIds(folderId)) {
            if (mode == LoadMode.LOAD_ALL || ids == null || ids.contains(id)) {
                shown.add(id);
            }
        }
        folderStates.setFolderState(folderId, shown);
        return true;
    }

    /** Hides every item of the folder from the map. */
    public boolean clearFolder(long folderId, TaskRunner task) {
        folderStates.setFolderState(folderId, new TrackIdList());
        return true;
    }

    /** Removes the folder and its items. */
    public boolean deleteFolder(long folderId) {
        SQLiteDatabase db = db();
        String[] args = {String.valueOf(folderId)};
        for (Long id : getItemIds(folderId)) {
            deleteItem(db, id);
        }
        folderStates.setFolderState(folderId, new TrackIdList());
        return db.delete("groups", "_id = ?", args) > 0;
    }

    /** Removes the item {@code itemId} (and what the database keeps of it elsewhere). */
    protected void deleteItem(SQLiteDatabase db, long itemId) {
        db.delete(getItemsTable(), "_id = ?", new String[]{String.valueOf(itemId)});
    }

    private SpinnerItem toSpinner(Group folder) {
        SpinnerItem si = new SpinnerItem(folder.getId());
        si.setName(folder.getName());
        si.setSubtitle(String.valueOf(counter.countItems(folder.getId())));
        return si;
    }

    private static boolean contains(long[] ids, long id) {
        for (long i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    /** Counts of items in folders. */
    public class Counter {

        /** Items stored in the folder. */
        public int countItems(long folderId) {
            try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + getItemsTable() + " WHERE parent_id = ?",
                    new String[]{String.valueOf(folderId)})) {
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        }

        /** Items of the folder shown on the map. */
        public int countVisible(long folderId) {
            return folderStates.getFolderState(folderId).size();
        }
    }

    /** Items of each folder shown on the map, by folder ID. */
    public static class FolderStates {

        private final Map<Long, TrackIdList> states = new HashMap<>();

        public synchronized TrackIdList getFolderState(long folderId) {
            TrackIdList ids = states.get(folderId);
            return ids == null ? new TrackIdList() : ids;
        }

        /** True if the item {@code id} is shown in any folder. */
        public synchronized boolean isShown(long id) {
            for (TrackIdList ids : states.values()) {
                if (ids.contains(id)) return true;
            }
            return false;
        }

        public synchronized void setFolderState(long folderId, TrackIdList ids) {
            states.put(folderId, ids);
        }
    }
}
