package o;

import android.database.Cursor;

/** Folders of points (the points database, waypoints.db) as the data manager lists them. */
public class DataManager extends WaypointDatabase<Object> {

    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /** The points database (same as {@link #getInstance()}). */
    public static DataManager manager() {
        return INSTANCE;
    }

    /** The folder {@code folderId}, null when there is none. */
    public FolderData folder(long folderId) {
        return getFolderById(folderId);
    }

    /** The points shown on the map ({@link ShownPoints#isUsed}). */
    public ShownPoints filters() {
        return new ShownPoints();
    }

    /** Which points of the database are shown on the map. */
    public class ShownPoints {

        /** True if the point {@code pointId} is shown. */
        public boolean isUsed(long pointId) {
            return folderStates.isShown(pointId);
        }
    }

    protected DataManager() {
        super(FolderRegistry.TYPE_POINTS);
    }

    /**
     * ID of a stored point with the name and location of {@code point}, in the folder
     * {@code folderId} (in any folder for -1), or -1 when there is none.
     */
    public long findExistingPointId(ProfileRecord point, long folderId) {
        String sql = "SELECT _id FROM " + getItemsTable() + " WHERE name = ? AND latitude = ? AND longitude = ?";
        String[] args = {point.getName(), String.valueOf(point.getLocation().getLatitude()),
                String.valueOf(point.getLocation().getLongitude())};
        if (folderId >= 0) {
            sql += " AND parent_id = ?";
            args = new String[]{args[0], args[1], args[2], String.valueOf(folderId)};
        }
        try (Cursor c = db().rawQuery(sql + " LIMIT 1", args)) {
            return c.moveToFirst() ? c.getLong(0) : -1L;
        }
    }

    /** The stored points of the folder {@code folderId} (name and location), in the order they were stored. */
    public java.util.List<ProfileRecord> getGroupPoints(long folderId) {
        java.util.List<ProfileRecord> out = new java.util.ArrayList<>();
        for (Long id : getItemIds(folderId)) {
            RecordBase point = RecordStore.get(db(), id);
            if (point instanceof ProfileRecord) {
                out.add((ProfileRecord) point);
            }
        }
        return out;
    }

    @Override
    protected String getItemsTable() {
        return "waypoints";
    }
}
