package o;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import app.Logger4;

/**
 * Map tile store in one SQLite file. A "meta" key/value table, when present with key and value
 * columns, takes precedence over the older single-row "info" table for map type, center and zooms.
 * Tiles live in "tiles", keyed by x, y, z and optionally type.
 */
public class MapDatabase extends FileDatabaseHelper {
    private static final String[] TILE_COLUMNS = {"s", "image"};
    private boolean typeColumnEnabled = false;
    private final boolean writable;
    private boolean reportErrors = true;
    private boolean typesValid = false;
    private boolean metaValid = false;
    /**
     * Set by onCreate and onUpgrade so that the following onOpen does not run checkSchema a second
     * time.
     */
    private boolean justCreatedOrUpgraded;

    /**
     * z decides whether writes are allowed at all; getWritableDatabase returns null when it is
     * false.
     */
    public MapDatabase(String str, boolean z) {
        super(ContextHolder.INSTANCE.getContext(), new File(str), 3);
        this.writable = z;
        this.justCreatedOrUpgraded = false;
    }

    private boolean hasTypesTable() {
        return this.typesValid;
    }

    private boolean hasMetaTable() {
        return this.metaValid;
    }

    /** Same as {@link #canOpen(boolean)}: the database opens for reading, or for writing when z. */
    public boolean open(boolean z) {
        return canOpen(z);
    }

    /** Key the map's layers (its "types" table) are stored under: the map's pack id. */
    public String getLayersKey() {
        return getPackId();
    }

    /** Same as {@link #getMapTypeId()}. */
    public int getMapType() {
        return getMapTypeId();
    }

    /** Same as {@link #getZooms()}. */
    public int[] getZoomLevels() {
        return getZooms();
    }

    /**
     * Bounds of the tiles of each of the given zoom levels, the levels without tiles left out. A
     * stored level z stands for the creator's zoom 25 - z.
     */
    public MapTileUtils.BBoxCalculator analyzeLevels(final OnlineMapProvider creator, int[] zooms) {
        return new MapTileUtils.BBoxCalculator(getReadableDatabase(), "tiles", "x", "y", "z", zooms) {
            @Override
            public BoundsHolder createBounds(int z, int minX, int maxX, int minY, int maxY) {
                Calibration descriptor = OnlineMapGridKt.getCalibration(creator, 25 - z);
                Location2 start = MapController.INSTANCE.tileStart(descriptor, minX, minY);
                Location2 end = MapController.INSTANCE.tileEnd(descriptor, maxX, maxY);
                BoundsHolder bounds = new BoundsHolder(start.getLongitude(), start.getLatitude(), start.getLongitude(), start.getLatitude());
                bounds.include(end.getLongitude(), end.getLatitude());
                return bounds;
            }
        };
    }

    /** Same as {@link #getIcon()}: the map's preview image. */
    public Bitmap getPreview() {
        return getIcon();
    }

    /** Stores the map's zoom levels, its map type and its center (see {@link #writeInfo}). */
    public void saveLevels(int[] levels, int mapType, Location2 center) {
        writeInfo(levels, mapType, new TrackPoint(center));
    }

    /** The map has a valid "types" table of layers. */
    public boolean supportsLayers() {
        return hasTypesTable();
    }

    /** Name of the map stored in its "meta" table, null if none. */
    public String getName() {
        return getMetaValue("name");
    }

    /** Same as {@link #getMetaValue(String)}. */
    public String getMetadata(String key) {
        return getMetaValue(key);
    }

    /** Same as {@link #setMapTypeId(int)}. */
    public void writeMapId(int mapId) {
        setMapTypeId(mapId);
    }

    public void setTypeColumnEnabled(boolean z) {
        this.typeColumnEnabled = z;
    }

    private boolean isReadOnly(SQLiteDatabase sQLiteDatabase) {
        if (!this.writable || (sQLiteDatabase != null && sQLiteDatabase.isReadOnly())) {
            return true;
        }
        return false;
    }

    public boolean hasTypeColumn() {
        return SqliteUtils.hasColumn(getReadableDatabase(), "tiles", "type");
    }

    /**
     * Turns off auto vacuum; in SQLite this only takes effect on a file that has no tables yet.
     */
    @Override
    public void onConfigure(SQLiteDatabase sQLiteDatabase) {
        Cursor cursor = sQLiteDatabase.rawQuery("PRAGMA auto_vacuum = NONE;", null);
        cursor.moveToFirst();
        cursor.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        Logger4.d("onCreate(" + sQLiteDatabase + ")");
        checkSchema(sQLiteDatabase);
        this.justCreatedOrUpgraded = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        Logger4.d("onUpgrade(" + sQLiteDatabase + ", " + i + ", " + i2 + ")" + ", path: " + sQLiteDatabase.getPath());
        checkSchema(sQLiteDatabase);
        this.justCreatedOrUpgraded = true;
    }

    @Override
    public void onOpen(SQLiteDatabase sQLiteDatabase) {
        // Runs the check only when onCreate or onUpgrade did not already do it. The flag is
        // cleared so that the next open checks again.
        if (!this.justCreatedOrUpgraded) {
            checkSchema(sQLiteDatabase);
        }
        this.justCreatedOrUpgraded = false;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Callers must handle null here, because a read-only instance never opens for writing.
        if (!this.writable) {
            return null;
        }
        SQLiteDatabase database;
        // Shares the monitor with doSaveTile, so opening never overlaps a save in progress.
        synchronized (this) {
            database = super.getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onOpenError(Exception exc) {
        // canOpen turns reporting off while it probes.
        if (this.reportErrors) {
            MapProblemReporter.Companion.getInstance().addProblem(new File(getPath()), String.valueOf(exc.getMessage()));
        }
    }

    private void checkSchema(SQLiteDatabase sQLiteDatabase) {
        // The meta and types flags are computed first, even for read-only files, because the reads
        // depend on them and the info step below is skipped when meta is valid.
        checkMetaTable(sQLiteDatabase);
        checkTypesTable(sQLiteDatabase);
        if (!isReadOnly(sQLiteDatabase)) {
            createTilesTable(sQLiteDatabase);
            if (!hasMetaTable()) {
                createOrUpgradeInfo(sQLiteDatabase);
            }
        }
    }

    private void createOrUpgradeInfo(SQLiteDatabase sQLiteDatabase) {
        // A missing info table is created with all columns. An existing one only gains the columns
        // it lacks, so its rows are kept.
        if (!SqliteUtils.hasTable(sQLiteDatabase, "info")) {
            sQLiteDatabase.execSQL("CREATE TABLE info (minzoom INTEGER,maxzoom INTEGER,center_x DOUBLE,center_y DOUBLE,zooms TEXT,provider INTEGER);");
            return;
        }
        // This query is used only to read column names; the rows are not read.
        Cursor query = sQLiteDatabase.query("info", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
        if (query.getColumnIndex("minzoom") == -1) {
            sQLiteDatabase.execSQL("ALTER TABLE info ADD minzoom INTEGER;");
        }
        if (query.getColumnIndex("maxzoom") == -1) {
            sQLiteDatabase.execSQL("ALTER TABLE info ADD maxzoom INTEGER;");
        }
        if (query.getColumnIndex("center_x") == -1) {
            sQLiteDatabase.execSQL("ALTER TABLE info ADD center_x DOUBLE;");
        }
        if (query.getColumnIndex("center_y") == -1) {
            sQLiteDatabase.execSQL("ALTER TABLE info ADD center_y DOUBLE;");
        }
        if (query.getColumnIndex("zooms") == -1) {
            sQLiteDatabase.execSQL("ALTER TABLE info ADD zooms TEXT;");
        }
        if (query.getColumnIndex("provider") == -1) {
            sQLiteDatabase.execSQL("ALTER TABLE info ADD provider INTEGER;");
        }
        CloseQuietly.close(query);
    }

    private void checkMetaTable(SQLiteDatabase sQLiteDatabase) {
        this.metaValid = false;
        if (SqliteUtils.hasTable(sQLiteDatabase, "meta")) {
            this.metaValid = SqliteUtils.hasColumn(sQLiteDatabase, "meta", "key") && SqliteUtils.hasColumn(sQLiteDatabase, "meta", "value");
        }
    }

    private void createTilesTable(SQLiteDatabase sQLiteDatabase) {
        if (!SqliteUtils.hasTable(sQLiteDatabase, "tiles")) {
            // typeColumnEnabled must be set before the first open, since it only shapes a newly
            // created table. With it on, the key becomes (type, x, y, z).
            sQLiteDatabase.execSQL("CREATE TABLE tiles (x INTEGER,y INTEGER,z INTEGER,s INTEGER," + (this.typeColumnEnabled ? "type TEXT," : "") + "image BYTE,PRIMARY KEY (" + (this.typeColumnEnabled ? "type, " : "") + "x, y, z));");
        }
    }

    private void checkTypesTable(SQLiteDatabase sQLiteDatabase) {
        this.typesValid = false;
        if (SqliteUtils.hasTable(sQLiteDatabase, "types")) {
            // All five columns must exist, otherwise getLayers returns null.
            this.typesValid = SqliteUtils.hasColumn(sQLiteDatabase, "types", "id") && SqliteUtils.hasColumn(sQLiteDatabase, "types", "level") && SqliteUtils.hasColumn(sQLiteDatabase, "types", "name") && SqliteUtils.hasColumn(sQLiteDatabase, "types", "switchable") && SqliteUtils.hasColumn(sQLiteDatabase, "types", "initial_visibility");
        }
    }

    // Open errors are not reported while probing whether the database can be opened.
    public boolean canOpen(boolean z) {
        boolean z2 = false;
        try {
            this.reportErrors = false;
            if (!z) {
                if (getReadableDatabase() != null) {
                    z2 = true;
                }
                return z2;
            }
            if (getWritableDatabase() != null) {
                z2 = true;
            }
            return z2;
        } finally {
            this.reportErrors = true;
        }
    }

    public int getMapTypeId() {
        SQLiteDatabase database = getReadableDatabase();
        if (database == null) {
            return -1;
        }
        // A valid meta table wins even when its map_type_id is empty; that case gives -1 without
        // consulting info.
        if (hasMetaTable()) {
            String metaValue = getMetaValue("map_type_id");
            if (StringUtils.isNotEmpty(metaValue)) {
                return NumberParser.INSTANCE.parseInt(metaValue);
            }
            return -1;
        }
        int i = -1;
        Cursor cursor = null;
        try {
            // Only the first info row is read. No rows or a query error gives -1.
            cursor = database.query("info", new String[]{"provider"}, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                i = cursor.getInt(0);
            }
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Exception e) {
            Logger4.e(e, "getMapTypeId()");
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            throw th;
        }
        return i;
    }

    public void setMapTypeId(int i) {
        if (!this.writable) {
            Logger4.d("setMapTypeId(" + i + "), database is read only");
            return;
        }
        if (hasMetaTable()) {
            // Ids of 0 or below are stored as an empty string, which getMapTypeId reads back as
            // -1.
            if (i > 0) {
                setMetaValue("map_type_id", Integer.toString(i));
            } else {
                setMetaValue("map_type_id", "");
            }
        }
        // info is updated too, on every row, whether or not meta exists. A failure, such as a
        // missing info table, is only logged.
        ContentValues contentValues = new ContentValues();
        contentValues.put("provider", Integer.valueOf(i));
        try {
            getWritableDatabase().update("info", contentValues, (String) null, (String[]) null);
        } catch (Exception e) {
            Logger4.e(e, "setMapTypeId(" + i + ")");
        }
    }

    public String getPackId() {
        return getMetaValue("pack_id");
    }

    public TrackPoint getCenter() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        TrackPoint trackPoint = null;
        TrackPoint trackPoint2 = null;
        if (database == null) {
            return null;
        }
        // In meta, center_x holds the longitude and center_y the latitude. Null is returned unless
        // both are non-empty.
        if (hasMetaTable()) {
            String metaValue = getMetaValue("center_x");
            String metaValue2 = getMetaValue("center_y");
            if (StringUtils.isNotEmpty(metaValue) && StringUtils.isNotEmpty(metaValue2)) {
                trackPoint = new TrackPoint();
                trackPoint.setLongitude(NumberParser.INSTANCE.parseDouble(metaValue));
                trackPoint.setLatitude(NumberParser.INSTANCE.parseDouble(metaValue2));
            }
            return trackPoint;
        }
        try {
            cursor = database.query("info", new String[]{"center_x", "center_y"}, (String) null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // In the info table, center_x is read as latitude and center_y as longitude.
                // setCenterLocation writes them the same way.
                double d = cursor.getDouble(cursor.getColumnIndexOrThrow("center_x"));
                double d2 = cursor.getDouble(cursor.getColumnIndexOrThrow("center_y"));
                trackPoint2 = new TrackPoint();
                trackPoint2.setLatitude(d);
                trackPoint2.setLongitude(d2);
            }
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Exception e) {
            Logger4.e(e, "getCenter()");
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            throw th;
        }
        return trackPoint2;
    }

    private void setCenterLocation(TrackPoint trackPoint) {
        if (!this.writable) {
            Logger4.d("setCenterLocation(" + trackPoint + "), database is read only");
        } else if (!GeoMath.isValid(trackPoint)) {
            Logger4.d("setCenterLocation(" + trackPoint + "), invalid location object");
        } else if (hasMetaTable()) {
            setMetaValue("center_x", Double.toString(trackPoint.getLongitude()));
            setMetaValue("center_y", Double.toString(trackPoint.getLatitude()));
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("center_x", Double.valueOf(trackPoint.getLatitude()));
            contentValues.put("center_y", Double.valueOf(trackPoint.getLongitude()));
            try {
                // Only rowid 1 is updated. writeInfo empties info before inserting, so its single
                // row gets rowid 1, because SQLite uses the highest rowid plus one, or 1 on an
                // empty table.
                getWritableDatabase().update("info", contentValues, "rowId == 1", (String[]) null);
            } catch (Exception e) {
                Logger4.e(e, "setCenterLocation(" + trackPoint + ")");
            }
        }
    }

    /**
     * Stored zoom list first, then the distinct z values in tiles. The result is never null.
     */
    public int[] getZooms() {
        int[] parseZooms = parseZooms();
        if (parseZooms == null || parseZooms.length == 0) {
            return queryZooms();
        }
        return parseZooms;
    }

    private int[] parseZooms() {
        String str;
        if (hasMetaTable()) {
            str = getMetaValue("zooms");
        } else {
            str = getZoomsString();
        }
        if (StringUtils.isNotEmpty(str)) {
            // Example: "12; 14;12" yields {12, 14}. Tokens are trimmed, first-seen order is kept
            // and duplicates are dropped.
            StringTokenizer stringTokenizer = new StringTokenizer(str, ";");
            ArrayList arrayList = new ArrayList();
            while (stringTokenizer.hasMoreTokens()) {
                int zoom = NumberParser.INSTANCE.parseInt(stringTokenizer.nextToken().trim());
                if (!arrayList.contains(Integer.valueOf(zoom))) {
                    arrayList.add(Integer.valueOf(zoom));
                }
            }
            if (arrayList.size() > 0) {
                int[] iArr = new int[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    iArr[i] = ((Integer) arrayList.get(i)).intValue();
                }
                return iArr;
            }
        }
        return null;
    }

    private String getZoomsString() {
        String str = null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        if (database == null) {
            return null;
        }
        try {
            cursor = database.query("info", new String[]{"zooms"}, (String) null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
            // A value is returned only when info has exactly one row.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                str = cursor.getString(0);
            }
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Exception e) {
            Logger4.e(e, "getInfoValueString(zooms)");
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            throw th;
        }
        return str;
    }

    private int[] queryZooms() {
        int[] iArr = null;
        Cursor query = null;
        try {
            // Distinct z values with no ORDER BY, so their order is not fixed. An error gives an
            // empty array.
            query = getReadableDatabase().query(true, "tiles", new String[]{"z"}, (String) null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
            iArr = new int[query.getCount()];
            for (int i = 0; i < query.getCount(); i++) {
                query.moveToPosition(i);
                iArr[i] = query.getInt(0);
            }
            if (query != null) {
                CloseQuietly.close(query);
            }
        } catch (Exception e) {
            Logger4.e(e, "getZooms()");
            if (query != null) {
                CloseQuietly.close(query);
            }
        } catch (Throwable th) {
            if (query != null) {
                CloseQuietly.close(query);
            }
            throw th;
        }
        if (iArr == null || iArr.length == 0) {
            return new int[0];
        }
        return iArr;
    }

    public String getAttribution() {
        return getMetaValue("attribution");
    }

    public List<MapLayerConfig> getLayers(String str) {
        Cursor cursor;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor2 = null;
        // Returns null when the database cannot be read, the types table lacks a required column,
        // or the source is empty.
        if (database == null || !hasTypesTable() || !StringUtils.isNotEmpty(str)) {
            return null;
        }
        ArrayList<MapLayerConfig> arrayList = new ArrayList<>();
        try {
            cursor2 = database.query("types", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
            while (cursor2.moveToNext()) {
                int i = cursor2.getInt(cursor2.getColumnIndexOrThrow("id"));
                int i2 = cursor2.getInt(cursor2.getColumnIndexOrThrow("level"));
                String name = NameFormatter.format(cursor2.getString(cursor2.getColumnIndexOrThrow("name")));
                // Only a stored 1 counts as true for switchable and initial_visibility.
                boolean z = cursor2.getInt(cursor2.getColumnIndexOrThrow("switchable")) == 1;
                boolean z2 = cursor2.getInt(cursor2.getColumnIndexOrThrow("initial_visibility")) == 1;
                MapLayerConfig mapLayerConfig = new MapLayerConfig(Integer.toString(i), "", name, z2);
                mapLayerConfig.setSource(str);
                mapLayerConfig.setLevel(i2);
                mapLayerConfig.setSwitchable(z);
                arrayList.add(mapLayerConfig);
            }
            // Sorted by level ascending, then by name ignoring case.
            Collections.sort(arrayList, MapDatabase::compareLayers);
            if (cursor2 != null) {
                CloseQuietly.close(cursor2);
            }
            return arrayList;
        } catch (Exception e) {
            cursor = cursor2;
            Logger4.e(e, "getLayers(" + str + ")");
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            return null;
        } catch (Throwable th) {
            if (cursor2 != null) {
                CloseQuietly.close(cursor2);
            }
            throw th;
        }
    }

    static int compareLayers(MapLayerConfig mapLayerConfig, MapLayerConfig mapLayerConfig2) {
        if (mapLayerConfig.getLevel() < mapLayerConfig2.getLevel()) {
            return -1;
        }
        if (mapLayerConfig.getLevel() > mapLayerConfig2.getLevel()) {
            return 1;
        }
        return mapLayerConfig.getName().compareToIgnoreCase(mapLayerConfig2.getName());
    }

    public Bitmap getIcon() {
        String metaValue = getMetaValue("icon");
        if (!StringUtils.isNotEmpty(metaValue)) {
            return null;
        }
        return BitmapCodec.decode(metaValue);
    }

    public String getMetaValue(String str) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        if (database != null && hasMetaTable()) {
            try {
                cursor = database.query("meta", new String[]{"key", "value"}, "key == ?", new String[]{str}, (String) null, (String) null, (String) null, (String) null);
                // Null is returned unless exactly one row matches. The same happens when meta is
                // missing or the query fails.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    String string = cursor.getString(1);
                    if (cursor != null) {
                        CloseQuietly.close(cursor);
                    }
                    return string;
                }
                if (cursor != null) {
                    CloseQuietly.close(cursor);
                }
                return null;
            } catch (Exception e) {
                Logger4.e(e, "getMetaValue(" + str + ")");
                if (cursor != null) {
                    CloseQuietly.close(cursor);
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    CloseQuietly.close(cursor);
                }
                throw th;
            }
        }
        return null;
    }

    private void setMetaValue(String str, String str2) {
        if (!this.writable) {
            Logger4.d("setMetaValue(" + str + ", " + str2 + "), database is read only");
            return;
        }
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && hasMetaTable()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("value", str2);
                // Only updates an existing key; a key with no row is not added.
                database.update("meta", contentValues, "key == ?", new String[]{str});
            } catch (Exception e) {
                Logger4.e(e, "getMetaValue(" + str + ")");
            }
        }
    }

    public MapTileUtils.TileSource createTileSource(MapCreator mapCreator, int[] iArr) {
        return new MapDatabase1(this, getReadableDatabase(), "tiles", "x", "y", "z", iArr, mapCreator);
    }

    public int getTileSize() {
        Cursor cursor = null;
        try {
            // The size comes from the first tile only: the width of its decoded bitmap. It is -1
            // when the table is empty or that tile is empty or has no bitmap.
            cursor = getReadableDatabase().query("tiles", TILE_COLUMNS, (String) null, (String[]) null, (String) null, (String) null, (String) null, "1");
            if (cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(1);
                TileContent tileContent = TileContent.Companion.fromBytes(0, blob);
                if (!(tileContent.getBitmap() == null || tileContent.isEmpty())) {
                    int width = tileContent.getBitmap().getWidth();
                    if (cursor != null) {
                        CloseQuietly.close(cursor);
                    }
                    return width;
                }
            }
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            return -1;
        } catch (Exception e) {
            Logger4.e(e, "getTileSize()");
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            return -1;
        } catch (Throwable th) {
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            throw th;
        }
    }

    private static String tileWhere(String str, int i, int i2, int i3) {
        StringBuilder sb = new StringBuilder(50);
        if (str != null && str.length() != 0) {
            sb.append("type");
            sb.append("=='");
            // Single quotes in the type are doubled so that the value stays one string literal. An
            // empty or null type adds no type condition.
            sb.append(str.replace("'", "''"));
            sb.append("' AND ");
        }
        // Numbers are quoted; the INTEGER affinity of x, y and z makes SQLite compare them as
        // numbers.
        sb.append("x=='");
        sb.append(i);
        sb.append("' AND ");
        sb.append("y=='");
        sb.append(i2);
        sb.append("' AND ");
        sb.append("z=='");
        sb.append(i3);
        sb.append("'");
        return sb.toString();
    }

    public void loadTile(CachedTile cachedTile, String str, int i, int i2, int i3) {
        Cursor cursor = null;
        try {
            String tileWhere = tileWhere(str, i, i2, i3);
            cursor = getReadableDatabase().query("tiles", TILE_COLUMNS, tileWhere, (String[]) null, (String) null, (String) null, (String) null);
            if (cursor.moveToFirst()) {
                cachedTile.setTimestamp(cursor.getInt(0));
                // Column s holds the save timestamp. A max age of Integer.MAX_VALUE, or keeping
                // expired tiles, disables expiry. Example: now 1000, saved 400, max age 600 gives
                // 600 >= 600, so the tile is expired.
                if (cachedTile.getMaxAge() != Integer.MAX_VALUE && !MapPrefs.INSTANCE.getKeepExpiredTiles().getValue().booleanValue() && MapTileUtils.currentTimestamp() - cachedTile.getTimestamp() >= cachedTile.getMaxAge()) {
                    // The cursor is closed before the delete. An expired tile is deleted only when
                    // writable, and data is left unset.
                    CloseQuietly.close(cursor);
                    if (this.writable) {
                        getWritableDatabase().delete("tiles", tileWhere, (String[]) null);
                    }
                    if (cursor != null) {
                        CloseQuietly.close(cursor);
                        return;
                    }
                    return;
                }
                cachedTile.data = cursor.getBlob(1);
            }
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Exception e) {
            Logger4.e(e, "loadTile(" + i + ", " + i2 + ", " + i3 + ")");
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            throw th;
        }
    }

    public boolean saveTile(String str, int i, int i2, int i3, byte[] bArr) {
        try {
            // The tile is stamped with the current time in column s, which loadTile and
            // limitNumberOfTiles read.
            return doSaveTile(str, i, i2, i3, MapTileUtils.currentTimestamp(), bArr);
        } catch (Exception e) {
            Logger4.e(e, "saveTile(" + str + ", " + i + ", " + i2 + ", " + i3 + ")");
            return false;
        }
    }

    private boolean doSaveTile(String str, int i, int i2, int i3, int i4, byte[] bArr) {
        // Holding the lock keeps the exists check and the following update or insert together, so
        // one save cannot slip between them.
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            if (ContextHolder.INSTANCE.getContext() == null || database == null || isReadOnly(database) || bArr == null || bArr.length == 0) {
                Logger4.d("    invalid state, app:" + ContextHolder.INSTANCE.getContext());
                return false;
            }
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("s", Integer.valueOf(i4));
                contentValues.put("image", bArr);
                String tileWhere = tileWhere(str, i, i2, i3);
                if (tileExists(database, tileWhere)) {
                    // An existing tile only has its timestamp and image replaced, and success
                    // means exactly one row changed.
                    return database.update("tiles", contentValues, tileWhere, (String[]) null) == 1;
                }
                // type is written only when non-empty, so tables without a type column still
                // accept inserts of untyped tiles.
                if (str != null && str.length() > 0) {
                    contentValues.put("type", str);
                }
                contentValues.put("x", Integer.valueOf(i));
                contentValues.put("y", Integer.valueOf(i2));
                contentValues.put("z", Integer.valueOf(i3));
                if (database.insert("tiles", (String) null, contentValues) != -1) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger4.e(e, "saveTile(" + i + ", " + i2 + ", " + i3 + ", " + bArr.length + ")");
                return false;
            }
        }
    }

    private static boolean tileExists(SQLiteDatabase sQLiteDatabase, String str) {
        Cursor rawQuery = sQLiteDatabase.rawQuery("SELECT count(*) FROM tiles WHERE " + str, (String[]) null);
        rawQuery.moveToFirst();
        boolean z = rawQuery.getInt(0) > 0;
        CloseQuietly.close(rawQuery);
        return z;
    }

    public void writeInfo(int[] iArr, int i, TrackPoint trackPoint) {
        // Does nothing for a null or empty zoom list, or when there is no info table.
        if (iArr != null && iArr.length != 0 && SqliteUtils.hasTable(getWritableDatabase(), "info")) {
            if (!this.writable) {
                Logger4.d("writeInfo(), database is read only");
                return;
            }
            // Example: {10, 12, 14} becomes "10;12;14".
            StringBuilder sb = new StringBuilder();
            for (int i2 = 0; i2 < iArr.length; i2++) {
                sb.append(iArr[i2]);
                if (i2 < iArr.length - 1) {
                    sb.append(";");
                }
            }
            if (hasMetaTable()) {
                setMetaValue("zooms", sb.toString());
            } else {
                ContentValues contentValues = new ContentValues();
                // The first and last elements become minzoom and maxzoom, so the array is taken to
                // be in ascending order.
                contentValues.put("minzoom", Integer.valueOf(iArr[0]));
                contentValues.put("maxzoom", Integer.valueOf(iArr[iArr.length - 1]));
                contentValues.put("zooms", sb.toString());
                // The old row is removed so that info keeps a single row with rowid 1, the row
                // setCenterLocation updates.
                getWritableDatabase().delete("info", (String) null, (String[]) null);
                try {
                    getWritableDatabase().insert("info", (String) null, contentValues);
                } catch (Exception e) {
                    Logger4.e(e, "writeInfo()");
                }
            }
            setMapTypeId(i);
            setCenterLocation(trackPoint);
        }
    }

    // Keeps 90% of the given limit, in the order of column "s", and deletes the remaining tiles.
    public void limitNumberOfTiles(int i) {
        long currentTimeMillis = System.currentTimeMillis();
        if (i < 0) {
            return;
        }
        // Example: a limit of 1000 gives 900. With 1200 tiles, the 300 after the first 900 in
        // ascending s order are deleted. A limit of 0 deletes every tile.
        int i2 = (int) (((double) i) * 0.9d);
        StringBuilder sb = new StringBuilder();
        Cursor cursor = null;
        int count;
        try {
            cursor = getReadableDatabase().query("tiles", new String[]{"rowid"}, (String) null, (String[]) null, (String) null, (String) null, "s");
            count = cursor.getCount();
            // Below the reduced limit nothing is deleted.
            if (count < i2) {
                if (cursor != null) {
                    CloseQuietly.close(cursor);
                }
                return;
            }
            // Moves from before the first row to index i2 - 1, so the loop collects the rows from
            // index i2 onward.
            cursor.move(i2);
            sb.append("rowid IN (");
            boolean z = false;
            while (cursor.moveToNext()) {
                if (z) {
                    sb.append(",");
                }
                sb.append(cursor.getInt(0));
                z = true;
            }
            sb.append(")");
        } catch (Exception e) {
            Logger4.e(e, "limitNumberOfTiles(" + i2 + ")");
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            return;
        } catch (Throwable th) {
            if (cursor != null) {
                CloseQuietly.close(cursor);
            }
            throw th;
        }
        if (cursor != null) {
            CloseQuietly.close(cursor);
        }
        app.AppLog.INSTANCE.log("limitNumberOfTiles(" + i2 + "), deleted:" + getWritableDatabase().delete("tiles", sb.toString(), (String[]) null) + ", limit:" + i2 + ", total:" + count + ", time:" + (System.currentTimeMillis() - currentTimeMillis));
    }
}
