/*
 * Keeps a map's tiles and its descriptive data (zooms, map type, center, name, icon) in one SQLite
 * file opened through FileDatabaseHelper. Descriptive data is read and written through a key/value
 * "meta" table when that table has key and value columns, and otherwise through a legacy "info"
 * table; each accessor chooses by the metaValid flag. The schema check run on create, upgrade or
 * open sets metaValid and typesValid, which later calls rely on. On writable files it also creates
 * the tiles table, and the info table or its missing columns. Tiles are rows keyed by x, y, z and
 * optionally type, whose s column holds the save time that loadTile uses for expiry and
 * limitNumberOfTiles uses for pruning; writes happen only when the instance was built writable.
 */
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

public class MapDatabase extends FileDatabaseHelper {
    /**
     * Column order matters: loadTile and getTileSize read index 0 as the save time s and index 1
     * as the image blob.
     */
    private static final String[] TILE_COLUMNS = {"s", "image"};
    /**
     * Read only by createTilesTable, so it shapes the tiles table only if set before the schema
     * check that creates it; an existing table keeps its columns.
     */
    private boolean typeColumnEnabled = false;
    private final boolean writable;
    /**
     * Turned off by canOpen for the length of its probe, so onOpenError stays silent then.
     */
    private boolean reportErrors = true;
    /**
     * This flag and metaValid are recomputed by each schema check and read false until the
     * database has been opened once.
     */
    private boolean typesValid = false;
    private boolean metaValid = false;
    /**
     * Set by onCreate and onUpgrade so the onOpen that follows them skips a second schema check;
     * onOpen clears it again.
     */
    private boolean justCreatedOrUpgraded;

    /**
     * writable decides whether writes are allowed at all; getWritableDatabase returns null when it is
     * false.
     */
    public MapDatabase(String path, boolean writable) {
        // Passes schema version 3 to the helper; onUpgrade, when called, only reruns the schema
        // check.
        super(ContextHolder.INSTANCE.getContext(), new File(path), 3);
        this.writable = writable;
        this.justCreatedOrUpgraded = false;
    }

    private boolean hasTypesTable() {
        return this.typesValid;
    }

    private boolean hasMetaTable() {
        return this.metaValid;
    }

    /** Same as {@link #canOpen(boolean)}: the database opens for reading, or for writing when forWriting. */
    public boolean open(boolean forWriting) {
        return canOpen(forWriting);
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

    public void setTypeColumnEnabled(boolean typeColumnEnabled) {
        this.typeColumnEnabled = typeColumnEnabled;
    }

    private boolean isReadOnly(SQLiteDatabase database) {
        // A null database is judged by the writable flag alone.
        if (!this.writable || (database != null && database.isReadOnly())) {
            return true;
        }
        return false;
    }

    public boolean hasTypeColumn() {
        // Looks at the actual tiles table, so the answer can differ from typeColumnEnabled for a
        // table made before the flag was set.
        return SqliteUtils.hasColumn(getReadableDatabase(), "tiles", "type");
    }

    @Override
    public void onConfigure(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("PRAGMA auto_vacuum = NONE;", null);
        cursor.moveToFirst();
        cursor.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Logger4.d("onCreate(" + database + ")");
        checkSchema(database);
        this.justCreatedOrUpgraded = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger4.d("onUpgrade(" + database + ", " + oldVersion + ", " + newVersion + ")" + ", path: " + database.getPath());
        checkSchema(database);
        this.justCreatedOrUpgraded = true;
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        // onCreate or onUpgrade has already checked the schema for this open; any other open
        // checks it here, so the table flags describe the file as opened.
        if (!this.justCreatedOrUpgraded) {
            checkSchema(database);
        }
        this.justCreatedOrUpgraded = false;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Read-only instances never open a writable handle, so callers of this method must accept
        // null.
        if (!this.writable) {
            return null;
        }
        SQLiteDatabase database;
        // Locks on this, the same monitor doSaveTile holds for a whole save, so opening for
        // writing and a tile save never run at the same time.
        synchronized (this) {
            database = super.getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onOpenError(Exception exc) {
        if (this.reportErrors) {
            // Records the failing file and the exception message, the text "null" when there is
            // none, with the map problem reporter.
            MapProblemReporter.Companion.getInstance().addProblem(new File(getPath()), String.valueOf(exc.getMessage()));
        }
    }

    private void checkSchema(SQLiteDatabase database) {
        // Meta and types are checked first because the info table is set up only when meta is not
        // valid; a read-only open stops after these checks and changes nothing.
        checkMetaTable(database);
        checkTypesTable(database);
        if (!isReadOnly(database)) {
            createTilesTable(database);
            if (!hasMetaTable()) {
                createOrUpgradeInfo(database);
            }
        }
    }

    private void createOrUpgradeInfo(SQLiteDatabase database) {
        // A fresh info table is made with all current columns, so nothing more needs adding.
        if (!SqliteUtils.hasTable(database, "info")) {
            database.execSQL("CREATE TABLE info (minzoom INTEGER,maxzoom INTEGER,center_x DOUBLE,center_y DOUBLE,zooms TEXT,provider INTEGER);");
            return;
        }
        // The query is run only for its column names, which are present even when the table has no
        // rows.
        Cursor query = database.query("info", null, null, null, null, null, null);
        // Each missing column is added on its own, so an older info table gains the current
        // columns and keeps its rows.
        if (query.getColumnIndex("minzoom") == -1) {
            database.execSQL("ALTER TABLE info ADD minzoom INTEGER;");
        }
        if (query.getColumnIndex("maxzoom") == -1) {
            database.execSQL("ALTER TABLE info ADD maxzoom INTEGER;");
        }
        if (query.getColumnIndex("center_x") == -1) {
            database.execSQL("ALTER TABLE info ADD center_x DOUBLE;");
        }
        if (query.getColumnIndex("center_y") == -1) {
            database.execSQL("ALTER TABLE info ADD center_y DOUBLE;");
        }
        if (query.getColumnIndex("zooms") == -1) {
            database.execSQL("ALTER TABLE info ADD zooms TEXT;");
        }
        if (query.getColumnIndex("provider") == -1) {
            database.execSQL("ALTER TABLE info ADD provider INTEGER;");
        }
        CloseQuietly.close(query);
    }

    private void checkMetaTable(SQLiteDatabase database) {
        // Reset first so a file without a usable meta table never keeps a true left from an
        // earlier open.
        this.metaValid = false;
        if (SqliteUtils.hasTable(database, "meta")) {
            this.metaValid = SqliteUtils.hasColumn(database, "meta", "key") && SqliteUtils.hasColumn(database, "meta", "value");
        }
    }

    private void createTilesTable(SQLiteDatabase database) {
        if (!SqliteUtils.hasTable(database, "tiles")) {
            // With the type column enabled, type joins the primary key, so tile 3, 4, 5 can be
            // stored once for type "a" and once for type "b"; without it there is one row per x,
            // y, z.
            database.execSQL("CREATE TABLE tiles (x INTEGER,y INTEGER,z INTEGER,s INTEGER," + (this.typeColumnEnabled ? "type TEXT," : "") + "image BYTE,PRIMARY KEY (" + (this.typeColumnEnabled ? "type, " : "") + "x, y, z));");
        }
    }

    private void checkTypesTable(SQLiteDatabase database) {
        // Valid only if all five columns that getLayers reads exist.
        this.typesValid = false;
        if (SqliteUtils.hasTable(database, "types")) {
            this.typesValid = SqliteUtils.hasColumn(database, "types", "id") && SqliteUtils.hasColumn(database, "types", "level") && SqliteUtils.hasColumn(database, "types", "name") && SqliteUtils.hasColumn(database, "types", "switchable") && SqliteUtils.hasColumn(database, "types", "initial_visibility");
        }
    }

    // Open errors are not reported while probing whether the database can be opened.
    public boolean canOpen(boolean forWriting) {
        boolean opened = false;
        try {
            this.reportErrors = false;
            if (!forWriting) {
                if (getReadableDatabase() != null) {
                    opened = true;
                }
                return opened;
            }
            if (getWritableDatabase() != null) {
                opened = true;
            }
            return opened;
        } finally {
            // Restored in finally, so a failed open, even one that throws, leaves error reporting
            // on afterwards.
            this.reportErrors = true;
        }
    }

    /**
     * Returns -1 when the database can't be read, the meta value is missing or empty, the info
     * table has no row, or the query fails. With meta valid, "map_type_id" is parsed by
     * NumberParser; otherwise the provider column of the first info row is used.
     */
    public int getMapTypeId() {
        SQLiteDatabase database = getReadableDatabase();
        if (database == null) {
            return -1;
        }
        if (hasMetaTable()) {
            String metaValue = getMetaValue("map_type_id");
            if (StringUtils.isNotEmpty(metaValue)) {
                return NumberParser.INSTANCE.parseInt(metaValue);
            }
            return -1;
        }
        int mapTypeId = -1;
        Cursor cursor = null;
        try {
            cursor = database.query("info", new String[]{"provider"}, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mapTypeId = cursor.getInt(0);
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
        return mapTypeId;
    }

    /**
     * Does nothing on read-only instances. A valid meta gets "map_type_id" as text, with zero or
     * negative ids stored as an empty string that getMapTypeId reads back as -1; the provider
     * column of every info row is then updated as well, with any failure, such as a missing info
     * table, only logged.
     */
    public void setMapTypeId(int mapTypeId) {
        if (!this.writable) {
            Logger4.d("setMapTypeId(" + mapTypeId + "), database is read only");
            return;
        }
        if (hasMetaTable()) {
            if (mapTypeId > 0) {
                setMetaValue("map_type_id", Integer.toString(mapTypeId));
            } else {
                setMetaValue("map_type_id", "");
            }
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("provider", Integer.valueOf(mapTypeId));
        try {
            getWritableDatabase().update("info", contentValues, null, null);
        } catch (Exception e) {
            Logger4.e(e, "setMapTypeId(" + mapTypeId + ")");
        }
    }

    public String getPackId() {
        return getMetaValue("pack_id");
    }

    /**
     * Returns the center or null. From meta, center_x is the longitude and center_y the latitude,
     * and both must be non-empty; from the first info row the columns are the other way round,
     * center_x holding the latitude, matching how setCenterLocation writes them. A read failure is
     * logged and gives null.
     */
    public TrackPoint getCenter() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        TrackPoint metaCenter = null;
        TrackPoint infoCenter = null;
        if (database == null) {
            return null;
        }
        if (hasMetaTable()) {
            String centerX = getMetaValue("center_x");
            String centerY = getMetaValue("center_y");
            if (StringUtils.isNotEmpty(centerX) && StringUtils.isNotEmpty(centerY)) {
                metaCenter = new TrackPoint();
                metaCenter.setLongitude(NumberParser.INSTANCE.parseDouble(centerX));
                metaCenter.setLatitude(NumberParser.INSTANCE.parseDouble(centerY));
            }
            return metaCenter;
        }
        try {
            cursor = database.query("info", new String[]{"center_x", "center_y"}, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("center_x"));
                double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("center_y"));
                infoCenter = new TrackPoint();
                infoCenter.setLatitude(latitude);
                infoCenter.setLongitude(longitude);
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
        return infoCenter;
    }

    /**
     * Skips read-only instances and points GeoMath rejects. Meta stores longitude as center_x and
     * latitude as center_y; the info branch stores them swapped, as getCenter expects, and updates
     * only the row with rowid 1, so an info table without that row is left unchanged.
     */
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
                getWritableDatabase().update("info", contentValues, "rowId == 1", null);
            } catch (Exception e) {
                Logger4.e(e, "setCenterLocation(" + trackPoint + ")");
            }
        }
    }

    /**
     * Zoom levels stored as text win; when none are stored, the distinct z values of the tiles
     * table are returned, and an empty array when there are none either.
     */
    public int[] getZooms() {
        int[] parseZooms = parseZooms();
        if (parseZooms == null || parseZooms.length == 0) {
            return queryZooms();
        }
        return parseZooms;
    }

    /**
     * Reads the ";"-separated list from meta or info, parses each trimmed token and drops repeats
     * while keeping first order: "10;12; 12;14" gives [10, 12, 14]. Null when the text is missing,
     * empty or yields no tokens, so getZooms falls back to the tiles.
     */
    private int[] parseZooms() {
        String zooms;
        if (hasMetaTable()) {
            zooms = getMetaValue("zooms");
        } else {
            zooms = getZoomsString();
        }
        if (StringUtils.isNotEmpty(zooms)) {
            StringTokenizer stringTokenizer = new StringTokenizer(zooms, ";");
            ArrayList zoomList = new ArrayList();
            while (stringTokenizer.hasMoreTokens()) {
                int zoom = NumberParser.INSTANCE.parseInt(stringTokenizer.nextToken().trim());
                if (!zoomList.contains(Integer.valueOf(zoom))) {
                    zoomList.add(Integer.valueOf(zoom));
                }
            }
            if (zoomList.size() > 0) {
                int[] zoomArray = new int[zoomList.size()];
                for (int i = 0; i < zoomList.size(); i++) {
                    zoomArray[i] = ((Integer) zoomList.get(i)).intValue();
                }
                return zoomArray;
            }
        }
        return null;
    }

    /**
     * Reads the zooms column only when info has exactly one row; zero or several rows, or an
     * error, give null.
     */
    private String getZoomsString() {
        String zooms = null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        if (database == null) {
            return null;
        }
        try {
            cursor = database.query("info", new String[]{"zooms"}, null, null, null, null, null, null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                zooms = cursor.getString(0);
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
        return zooms;
    }

    /**
     * A distinct query on z, so each level appears once, in the order SQLite returns. A failure,
     * including the query throwing on a null database, is logged and gives an empty array, never
     * null.
     */
    private int[] queryZooms() {
        int[] zooms = null;
        Cursor query = null;
        try {
            query = getReadableDatabase().query(true, "tiles", new String[]{"z"}, null, null, null, null, null, null);
            zooms = new int[query.getCount()];
            for (int i = 0; i < query.getCount(); i++) {
                query.moveToPosition(i);
                zooms[i] = query.getInt(0);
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
        if (zooms == null || zooms.length == 0) {
            return new int[0];
        }
        return zooms;
    }

    public String getAttribution() {
        return getMetaValue("attribution");
    }

    /**
     * Builds one layer per row of the types table, each tagged with the given source, and returns
     * them sorted by compareLayers. Null when the database can't be read, the types table is not
     * valid, source is empty, or reading fails.
     */
    public List<MapLayerConfig> getLayers(String source) {
        Cursor cursor;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor2 = null;
        if (database == null || !hasTypesTable() || !StringUtils.isNotEmpty(source)) {
            return null;
        }
        ArrayList<MapLayerConfig> layers = new ArrayList<>();
        try {
            cursor2 = database.query("types", null, null, null, null, null, null, null);
            while (cursor2.moveToNext()) {
                int id = cursor2.getInt(cursor2.getColumnIndexOrThrow("id"));
                int level = cursor2.getInt(cursor2.getColumnIndexOrThrow("level"));
                String name = NameFormatter.format(cursor2.getString(cursor2.getColumnIndexOrThrow("name")));
                // Only the value 1 counts as true; 0, 2 or any other number is false.
                boolean switchable = cursor2.getInt(cursor2.getColumnIndexOrThrow("switchable")) == 1;
                boolean initiallyVisible = cursor2.getInt(cursor2.getColumnIndexOrThrow("initial_visibility")) == 1;
                // The numeric id becomes the layer's string id; the name has already passed
                // through NameFormatter.
                MapLayerConfig mapLayerConfig = new MapLayerConfig(Integer.toString(id), "", name, initiallyVisible);
                mapLayerConfig.setSource(source);
                mapLayerConfig.setLevel(level);
                mapLayerConfig.setSwitchable(switchable);
                layers.add(mapLayerConfig);
            }
            Collections.sort(layers, MapDatabase::compareLayers);
            if (cursor2 != null) {
                CloseQuietly.close(cursor2);
            }
            return layers;
        } catch (Exception e) {
            cursor = cursor2;
            Logger4.e(e, "getLayers(" + source + ")");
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

    /**
     * Orders by ascending level, then by name ignoring case: level 2 "b" and level 1 "c" put 1 "c"
     * first; at equal level, "A" sorts before "b".
     */
    static int compareLayers(MapLayerConfig first, MapLayerConfig second) {
        if (first.getLevel() < second.getLevel()) {
            return -1;
        }
        if (first.getLevel() > second.getLevel()) {
            return 1;
        }
        return first.getName().compareToIgnoreCase(second.getName());
    }

    /**
     * The meta "icon" value is text decoded by BitmapCodec; a missing or empty value gives null.
     */
    public Bitmap getIcon() {
        String metaValue = getMetaValue("icon");
        if (!StringUtils.isNotEmpty(metaValue)) {
            return null;
        }
        return BitmapCodec.decode(metaValue);
    }

    /**
     * Returns the value only when exactly one meta row has this key; no row, several rows, an
     * unreadable database, an invalid meta table or a failed query all give null. Index 1 is the
     * value column of the projection.
     */
    public String getMetaValue(String key) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        if (database != null && hasMetaTable()) {
            try {
                cursor = database.query("meta", new String[]{"key", "value"}, "key == ?", new String[]{key}, null, null, null, null);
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
                Logger4.e(e, "getMetaValue(" + key + ")");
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

    /**
     * Only changes an existing row for the key: update touches no row when the key is absent, so
     * no new key is added. Read-only instances and an invalid meta table are skipped.
     */
    private void setMetaValue(String key, String value) {
        if (!this.writable) {
            Logger4.d("setMetaValue(" + key + ", " + value + "), database is read only");
            return;
        }
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && hasMetaTable()) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("value", value);
                database.update("meta", contentValues, "key == ?", new String[]{key});
            } catch (Exception e) {
                Logger4.e(e, "getMetaValue(" + key + ")");
            }
        }
    }

    /**
     * The source reads this database's tiles table by x, y and z over the given zoom levels, with
     * bounds worked out from mapCreator.
     */
    public MapTileUtils.TileSource createTileSource(MapCreator mapCreator, int[] zooms) {
        return new MapDatabaseTileSource(this, getReadableDatabase(), "tiles", "x", "y", "z", zooms, mapCreator);
    }

    /**
     * Decodes the first tile found and returns its bitmap width as the tile size, reading one row
     * because of the limit "1". Returns -1 when there are no tiles, that tile has no bitmap or is
     * empty, or reading fails.
     */
    public int getTileSize() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("tiles", TILE_COLUMNS, null, null, null, null, null, "1");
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

    /**
     * Builds the WHERE clause for one tile. Single quotes in type are doubled so the value stays
     * one SQL string: type "a'b" with 1, 2, 3 gives type=='a''b' AND x=='1' AND y=='2' AND z=='3'.
     * A null or empty type adds no type condition. SQLite applies the INTEGER affinity of x, y and
     * z to the quoted numbers, so they match stored integers.
     */
    private static String tileWhere(String type, int x, int y, int z) {
        StringBuilder sb = new StringBuilder(50);
        if (type != null && type.length() != 0) {
            sb.append("type");
            sb.append("=='");
            sb.append(type.replace("'", "''"));
            sb.append("' AND ");
        }
        sb.append("x=='");
        sb.append(x);
        sb.append("' AND ");
        sb.append("y=='");
        sb.append(y);
        sb.append("' AND ");
        sb.append("z=='");
        sb.append(z);
        sb.append("'");
        return sb.toString();
    }

    /**
     * Fills cachedTile from this tile's row, leaving its data untouched when there is no row or
     * reading fails.
     */
    public void loadTile(CachedTile cachedTile, String type, int x, int y, int z) {
        Cursor cursor = null;
        try {
            String tileWhere = tileWhere(type, x, y, z);
            cursor = getReadableDatabase().query("tiles", TILE_COLUMNS, tileWhere, null, null, null, null);
            if (cursor.moveToFirst()) {
                // The save time is set before the expiry test because the test reads it back from
                // cachedTile.
                cachedTile.setTimestamp(cursor.getInt(0));
                // Expired means a finite maxAge, the keep-expired preference off, and an age of at
                // least maxAge: saved at 1000 with maxAge 3600, the tile expires once the current
                // timestamp reaches 4600.
                if (cachedTile.getMaxAge() != Integer.MAX_VALUE && !MapPrefs.INSTANCE.getKeepExpiredTiles().getValue().booleanValue() && MapTileUtils.currentTimestamp() - cachedTile.getTimestamp() >= cachedTile.getMaxAge()) {
                    // The cursor is closed before the row is deleted, and the method returns
                    // without setting data for the expired tile.
                    CloseQuietly.close(cursor);
                    // Read-only instances keep the expired row, but it is still not returned.
                    if (this.writable) {
                        getWritableDatabase().delete("tiles", tileWhere, null);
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
            Logger4.e(e, "loadTile(" + x + ", " + y + ", " + z + ")");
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

    /**
     * Stamps the tile with the current time and turns any exception into false.
     */
    public boolean saveTile(String type, int x, int y, int z, byte[] image) {
        try {
            return doSaveTile(type, x, y, z, MapTileUtils.currentTimestamp(), image);
        } catch (Exception e) {
            Logger4.e(e, "saveTile(" + type + ", " + x + ", " + y + ", " + z + ")");
            return false;
        }
    }

    /**
     * Under the lock on this, replaces the image and time of an existing tile or inserts a new
     * row. False when there is no context, no writable database, the file is read-only, the image
     * is null or empty, the update doesn't change exactly one row, the insert fails, or an
     * exception occurs.
     */
    private boolean doSaveTile(String type, int x, int y, int z, int timestamp, byte[] image) {
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            if (ContextHolder.INSTANCE.getContext() == null || database == null || isReadOnly(database) || image == null || image.length == 0) {
                Logger4.d("    invalid state, app:" + ContextHolder.INSTANCE.getContext());
                return false;
            }
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("s", Integer.valueOf(timestamp));
                contentValues.put("image", image);
                String tileWhere = tileWhere(type, x, y, z);
                // Existence is checked with the same WHERE clause the update uses, so a tile found
                // here is the one updated.
                if (tileExists(database, tileWhere)) {
                    return database.update("tiles", contentValues, tileWhere, null) == 1;
                }
                // Key columns are added only for an insert; type goes in only when non-empty,
                // matching tileWhere, which then leaves type out of the clause.
                if (type != null && type.length() > 0) {
                    contentValues.put("type", type);
                }
                contentValues.put("x", Integer.valueOf(x));
                contentValues.put("y", Integer.valueOf(y));
                contentValues.put("z", Integer.valueOf(z));
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, for example
                // when a type is given but the tiles table has no type column.
                if (database.insert("tiles", null, contentValues) != -1) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger4.e(e, "saveTile(" + x + ", " + y + ", " + z + ", " + image.length + ")");
                return false;
            }
        }
    }

    /**
     * count(*) always yields exactly one row, so the cursor can be read without checking for rows.
     */
    private static boolean tileExists(SQLiteDatabase database, String where) {
        Cursor rawQuery = database.rawQuery("SELECT count(*) FROM tiles WHERE " + where, null);
        rawQuery.moveToFirst();
        boolean exists = rawQuery.getInt(0) > 0;
        CloseQuietly.close(rawQuery);
        return exists;
    }

    /**
     * Writes nothing when zooms is null or empty, the info table is missing, or the instance is
     * read-only. Zooms go to meta as ";"-joined text, or replace every info row with one new row;
     * map type and center are then saved through setMapTypeId and setCenterLocation.
     */
    public void writeInfo(int[] zooms, int mapTypeId, TrackPoint trackPoint) {
        if (zooms != null && zooms.length != 0 && SqliteUtils.hasTable(getWritableDatabase(), "info")) {
            if (!this.writable) {
                Logger4.d("writeInfo(), database is read only");
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Joins with ";" and no trailing separator: [10, 12, 14] gives "10;12;14", the form
            // parseZooms reads back.
            for (int i = 0; i < zooms.length; i++) {
                sb.append(zooms[i]);
                if (i < zooms.length - 1) {
                    sb.append(";");
                }
            }
            if (hasMetaTable()) {
                setMetaValue("zooms", sb.toString());
            } else {
                ContentValues contentValues = new ContentValues();
                // Min and max are the first and last entries as given, so [10, 12, 14] stores 10
                // and 14.
                contentValues.put("minzoom", Integer.valueOf(zooms[0]));
                contentValues.put("maxzoom", Integer.valueOf(zooms[zooms.length - 1]));
                contentValues.put("zooms", sb.toString());
                // Emptied before the insert so info keeps the single row getZoomsString requires;
                // in a table emptied this way SQLite gives the new row rowid 1, the row
                // setCenterLocation updates.
                getWritableDatabase().delete("info", null, null);
                try {
                    getWritableDatabase().insert("info", null, contentValues);
                } catch (Exception e) {
                    Logger4.e(e, "writeInfo()");
                }
            }
            // The info row inserted above has no provider or center yet; these calls fill them in,
            // and they run in the meta branch too.
            setMapTypeId(mapTypeId);
            setCenterLocation(trackPoint);
        }
    }

    // Keeps 90% of the given limit, the newest by column "s" (save time), and deletes the older tiles.
    public void limitNumberOfTiles(int limit) {
        long currentTimeMillis = System.currentTimeMillis();
        // A negative limit leaves the table alone.
        if (limit < 0) {
            return;
        }
        // Example: a limit of 1000 gives 900. With 1200 tiles, the 300 after the first 900 in
        // descending s order (the oldest) are deleted. A limit of 0 deletes every tile.
        int keepCount = (int) (((double) limit) * 0.9d);
        StringBuilder sb = new StringBuilder();
        Cursor cursor = null;
        int count;
        try {
            // Sorting newest first puts the tiles to keep at the front and the ones to delete
            // after them.
            cursor = getReadableDatabase().query("tiles", new String[]{"rowid"}, null, null, null, null, "s DESC");
            count = cursor.getCount();
            // With count equal to keepCount the method goes on, but the IN list stays empty and
            // the delete matches nothing.
            if (count < keepCount) {
                if (cursor != null) {
                    CloseQuietly.close(cursor);
                }
                return;
            }
            // Moves from before the first row to index keepCount - 1, so the loop collects the rows from
            // index keepCount onward.
            cursor.move(keepCount);
            sb.append("rowid IN (");
            boolean appended = false;
            while (cursor.moveToNext()) {
                if (appended) {
                    sb.append(",");
                }
                sb.append(cursor.getInt(0));
                appended = true;
            }
            sb.append(")");
        } catch (Exception e) {
            Logger4.e(e, "limitNumberOfTiles(" + keepCount + ")");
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
        // The log reports the deleted count, the kept limit, the total and the elapsed
        // milliseconds.
        if (cursor != null) {
            CloseQuietly.close(cursor);
        }
        app.AppLog.INSTANCE.log("limitNumberOfTiles(" + keepCount + "), deleted:" + getWritableDatabase().delete("tiles", sb.toString(), null) + ", limit:" + keepCount + ", total:" + count + ", time:" + (System.currentTimeMillis() - currentTimeMillis));
    }
}
