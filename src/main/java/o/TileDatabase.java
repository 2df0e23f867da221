/*
 * Reads map tiles, metadata and UTF-grid style lookup data from an existing SQLite tile file, in
 * the MBTiles table layout, at the given path. Every query goes through getDatabase(). Most
 * readers first call checkDatabase() and return an empty or null result while the database is not
 * ready. Query failures are logged and turned into an empty array, empty map, null or -1, except
 * that a corrupt file found by getZooms() is raised as InitializingProblemException.
 * createMerger() hands the same database and column names to TileMerger, with tile bounds computed
 * from an online provider's calibration.
 */
package o;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.dradenia.locus.utils.exceptions.InitializingProblemException;

import java.io.File;
import java.util.Hashtable;
import app.Logger4;

public class TileDatabase extends DatabaseHelper {

    private final String[] tileDataColumns = new String[]{"tile_data"};

    // -1 = not yet checked, 0 = no grid data, 1 = grid data available
    private int gridDataState = -1;

    public TileDatabase(String dbPath) {
        // Schema version 1 is passed to the helper. Both schema hooks below are empty, so the file
        // must already contain its tables.
        super(AppContext.INSTANCE.getContext(), new File(dbPath), 1);
    }

    public Hashtable<String, String> getMetadata() {
        Hashtable<String, String> values = new Hashtable<>();
        if (!checkDatabase()) {
            return values;
        }

        Cursor cursor = null;
        try {
            // A distinct query over every metadata row. Rows are put in order, so a repeated name
            // keeps the value of its last row. A null name or value makes Hashtable throw; that is
            // caught, and the rows read before it are still returned.
            cursor = getDatabase().query(true, "metadata", null, null, null, null, null, null, null);
            for (int a = 0; a < cursor.getCount(); a++) {
                cursor.moveToPosition(a);
                values.put(cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getString(cursor.getColumnIndexOrThrow("value")));
            }
        } catch (java.lang.Exception e) {
            Logger4.e(e, "getMetadata()");
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
        }
        return values;
    }

    public int[] getZooms() throws InitializingProblemException {
        if (!checkDatabase()) {
            return new int[0];
        }

        Cursor cursor = null;
        int[] zooms = null;
        try {
            // The distinct query yields one row per zoom level present, in no guaranteed order.
            cursor = getDatabase().query(true, "tiles", new String[]{"zoom_level"}, null, null, null, null, null, null);
            zooms = new int[cursor.getCount()];
            for (int a = 0; a < cursor.getCount(); a++) {
                cursor.moveToPosition(a);
                zooms[a] = cursor.getInt(0);
            }
        } catch (java.lang.Exception e) {
            // A corrupt file is reported to the caller instead of being logged. Any other failure
            // after allocation leaves unread entries as 0.
            if (e instanceof SQLiteDatabaseCorruptException) {
                throw new InitializingProblemException(e.getMessage());
            }
            Logger4.e(e, "getZooms()");
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
        }
        if (zooms == null) {
            zooms = new int[0];
        }
        return zooms;
    }

    public TileMerger.Source createMerger(final OnlineMapProvider mapSourceProvider, int[] res) {
        // The anonymous Source reads the tiles table through the given column names. Its only
        // override maps a tile range to geographic bounds.
        return new TileMerger.Source(getDatabase(), "tiles", "tile_column", "tile_row", "zoom_level", res) {

            @Override
            public RectD getTileBounds(final int zoom, final int x1, final int x2, final int y1, final int y2) {

                // zoom level and calibration of the source provider
                final int zoomSrc = zoom + 8;
                final Calibration cal = mapSourceProvider.getCalibration(zoomSrc);

                // tile rows are flipped against the provider's numbering
                final int ySrc1 = MapController.INSTANCE.getTilesCount(zoomSrc, mapSourceProvider.getProjection()) - y1 - 1 + 1;
                final Location2 pos1 = MapController.INSTANCE.tileStartToLocation(cal, x1, ySrc1);

                // Here ySrc2 = count - y2 - 2. With a count of 4 and y2 = 1, that gives 2. The end
                // of that row gives the opposite corner, and createRect builds the rectangle from
                // the two corners.
                final int ySrc2 = MapController.INSTANCE.getTilesCount(zoomSrc, mapSourceProvider.getProjection()) - y2 - 1 - 1;
                final Location2 pos2 = MapController.INSTANCE.tileEndToLocation(cal, x2, ySrc2);

                return Calibration.Companion.createRect(pos1, pos2);
            }
        };
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVers, int newVers) {
    }

    public int getTileSize() {

        Cursor cursor = null;
        try {

            // The limit "1" fetches a single arbitrary tile, and the file's tile size is taken
            // from it.
            cursor = getDatabase().query("tiles", tileDataColumns, null, null,
                    null, null, null, "1");
            if (!cursor.moveToFirst()) {
                return -1;
            }

            final byte[] data = cursor.getBlob(0);
            // Returns -1 when the table has no rows, the blob decodes to no image or to empty
            // content, or any step throws.
            final TileContent value = TileContent.Companion.create(0, data);
            if (value.getImage() == null || value.isEmpty()) {
                return -1;
            }
            return value.getImage().getWidth();

        } catch (java.lang.Exception e) {
            Logger4.e(e, "getTileSize()");
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
        }
        return -1;
    }

    public byte[] loadTile(int x, int y, int z) {
        if (!checkDatabase()) {
            return null;
        }

        Cursor cursor = null;
        try {
            // The first matching row wins if several rows share the same coordinates. Null means
            // the database is not ready, no row matched, or the query failed.
            cursor = getDatabase().query("tiles", tileDataColumns, tileWhere(x, y, z), null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getBlob(0);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "loadTile(" + x + ", " + y + ", " + z + ")");
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    public boolean hasGridData() {
        // The result is cached after the first real query. A query error is cached as 0, so it is
        // not retried. A not-ready database returns false without caching, so a later call checks
        // again.
        if (gridDataState == -1) {
            if (!checkDatabase()) {
                return false;
            }

            Cursor cursor = null;
            try {
                // The limit "1" is enough, because only whether any row exists matters.
                cursor = getDatabase().query(true, "grid_data", new String[]{"zoom_level"}, null, null, null, null, null, "1");
                gridDataState = cursor.getCount() > 0 ? 1 : 0;
            } catch (java.lang.Exception e) {
                Logger4.e(e, "hasGridData()");
                gridDataState = 0;
            } finally {
                if (cursor != null) {
                    IoUtils.closeQuietly(cursor);
                }
            }
        }
        return gridDataState == 1;
    }

    public byte[] loadGrid(int xTile, int yTile, int zoom) {
        if (!checkDatabase()) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = getDatabase().query("grids", new String[]{"grid"}, tileWhere(xTile, yTile, zoom), null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getBlob(0);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "loadGrid(" + xTile + ", " + yTile + ", " + zoom + ")");
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    public String loadGridData(int xTile, int yTile, int zoom, int x) {
        if (!checkDatabase()) {
            return null;
        }

        Cursor cursor = null;
        try {
            // Narrows the tile match to the row whose key_name equals x, quoted as text. The
            // key_json column holds the returned string.
            String where = tileWhere(xTile, yTile, zoom) + " AND " + "key_name" + "==" + "'" + x + "'";
            cursor = getDatabase().query("grid_data", new String[]{"key_json"}, where, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "loadGridData(" + xTile + ", " + yTile + ", " + zoom + ", " + x + ")");
        } finally {
            if (cursor != null) {
                IoUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    private boolean checkDatabase() {
        if (getDatabase() == null) {
            // A fresh exception is logged only to record the caller's stack trace; nothing is
            // thrown.
            Logger4.w(new java.lang.Exception(), "checkDatabase(), database is not yet ready");
            return false;
        }
        return true;
    }

    private String tileWhere(int xTile, int yTile, int zoom) {
        // Every value is quoted. For example, (3, 5, 10) gives tile_column=='3' AND tile_row=='5'
        // AND zoom_level=='10'. Both loadTile and loadGrid share this clause, and loadGridData
        // extends it.
        return "tile_column" + "==" + "'" + xTile + "'" + " AND " +
                "tile_row" + "==" + "'" + yTile + "'" + " AND " +
                "zoom_level" + "==" + "'" + zoom + "'";
    }

}
