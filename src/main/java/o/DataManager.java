package o;

import app.Group;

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
    public Group folder(long folderId) {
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

    /**
     * The stored points of the folder {@code folderId} as its list shows them (name, place, times;
     * a point with geocaching data counts as a geocache), in the order they were stored.
     */
    public java.util.List<PointItem> loadPoints(long folderId) {
        java.util.List<PointItem> out = new java.util.ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT _id, name, latitude, longitude, time_created, time, extra_gc FROM "
                + getItemsTable() + " WHERE parent_id = ? ORDER BY _id", new String[]{String.valueOf(folderId)})) {
            while (c.moveToNext()) {
                out.add(new PointItem(c.getLong(0), c.isNull(1) ? "" : c.getString(1), c.getDouble(2), c.getDouble(3),
                        c.getLong(4), c.getLong(5), c.isNull(6) ? null : geocacheData(c.getLong(0))));
            }
        }
        return out;
    }

    private static GeocacheData geocacheData(long pointId) {
        GeocacheData data = new GeocacheData();
        data.gcVote = GcVoteLoader.voteOf(pointId);
        return data;
    }

    /** ID of the folder of the stored point {@code pointId}, -1 when there is none. */
    public long getFolderOf(long pointId) {
        try (Cursor c = db().rawQuery("SELECT parent_id FROM " + getItemsTable() + " WHERE _id = ?",
                new String[]{String.valueOf(pointId)})) {
            return c.moveToFirst() ? c.getLong(0) : -1L;
        }
    }

    /** The stored point {@code pointId}, null when there is none. */
    public ProfileRecord loadPoint(long pointId) {
        RecordBase point = RecordStore.get(db(), pointId);
        return point instanceof ProfileRecord ? (ProfileRecord) point : null;
    }

    /** Removes the stored point {@code pointId}. */
    public void deletePoint(long pointId) {
        deleteItem(db(), pointId);
    }

    /** The extra data stored with the point {@code pointId}, null when none. */
    public byte[] loadExtraData(long pointId) {
        try (Cursor c = db().rawQuery("SELECT extra_data FROM " + getItemsTable() + " WHERE _id = ?",
                new String[]{String.valueOf(pointId)})) {
            return c.moveToFirst() && !c.isNull(0) ? c.getBlob(0) : null;
        }
    }

    /**
     * Stores {@code point} in the folder {@code folderId}: a stored point (with an ID) is moved
     * there, a new one is added with {@code extraData}.
     */
    public void storePoint(ProfileRecord point, long folderId, byte[] extraData) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("parent_id", folderId);
        if (point.getId() >= 0) {
            db().update(getItemsTable(), cv, "_id = ?", new String[]{String.valueOf(point.getId())});
            return;
        }
        cv.put("name", point.getName());
        cv.put("latitude", point.getLocation().getLatitude());
        cv.put("longitude", point.getLocation().getLongitude());
        long now = System.currentTimeMillis();
        cv.put("time_created", now);
        cv.put("time", now);
        if (extraData != null) {
            cv.put("extra_data", extraData);
        }
        db().insert(getItemsTable(), null, cv);
    }

    /** Stores the place {@code location} (with its altitude) as the place of {@code point}. */
    public void updateLocation(ProfileRecord point, Location2 location) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("latitude", location.getLatitude());
        cv.put("longitude", location.getLongitude());
        cv.put("elevation", location.getAltitude());
        cv.put("time", System.currentTimeMillis());
        db().update(getItemsTable(), cv, "_id = ?", new String[]{String.valueOf(point.getId())});
    }

    /** Stores the icon {@code icon} for {@code point} (the folder's style {@code styleName} is kept). */
    public void updateIcon(ProfileRecord point, String icon, String styleName) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("extra_icon", icon);
        cv.put("time", System.currentTimeMillis());
        db().update(getItemsTable(), cv, "_id = ?", new String[]{String.valueOf(point.getId())});
    }

    /** Names of the icons stored points have. */
    public java.util.List<String> usedIcons() {
        java.util.List<String> out = new java.util.ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT DISTINCT extra_icon FROM " + getItemsTable()
                + " WHERE extra_icon IS NOT NULL AND extra_icon != '' ORDER BY extra_icon", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    /** The points of the folder {@code folderId} were changed: lists showing it reload. */
    public void notifyChanged(long folderId, DataChange.Type type, Object extra, TrackIdList ids) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new MapEventBuilder.FolderChanged(folderId));
    }

    /** The geocache code of the point {@code pointId}: a code (GC...) its name holds, null when none. */
    public GeocacheInfo loadGeocacheInfo(long pointId) {
        ProfileRecord point = loadPoint(pointId);
        if (point == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\bGC[0-9A-Z]+\\b").matcher(point.getName());
        return new GeocacheInfo(m.find() ? m.group() : null);
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    @Override
    protected String getItemsTable() {
        return "waypoints";
    }
}
