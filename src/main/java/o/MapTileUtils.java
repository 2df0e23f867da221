package o;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import app.Logger4;

public class MapTileUtils {

    /**
     * Check if given databese is valid.
     * 
     * @param filePath
     *            database path
     * @return if database file exists and it is valid
     */
    public static boolean isValidDatabase(final String filePath) {
        // Returns false if the file is missing or opening throws SQLiteException. Other exceptions
        // propagate. Once a database is opened it is closed on every path.
        MapDatabase db = null;
        try {
            // check if file exists
            if (!(new File(filePath)).exists()) {
                return false;
            }

            // check validity
            db = new MapDatabase(filePath, true);
            return db.canOpen(true);

        } catch (SQLiteException e) {
            Logger4.e(null, "open(), " + "filePath:" + filePath + ", " + "e:"
                    + e.getMessage());
            return false;

        } finally {
            if (db != null) {
                CloseQuietly.close(db);
            }
        }
    }

    // time unit stuff

    private static Calendar cal = null;

    static int currentHours() {
        long currentTimeMillis = System.currentTimeMillis();
        return hoursSince(currentTimeMillis);
    }

    /** Same as {@link #currentHours()}: the time stamp stored with a tile. */
    static int currentTimestamp() {
        return currentHours();
    }

    /**
     * Helper method that calculates hours since 1.1.2011. This method is used
     * to save tile life time.
     * 
     * @return hours since 1.1.2011
     */
    static int hoursSince(final long timeMillis) {
        // Integer division truncates toward zero. Example: 90 minutes after the base gives 1.
        // Times up to one hour before the base also give 0.
        int hours = (int) (millisSinceBase(timeMillis) / 1000 / 60 / 60); // hours since 1.1.2011
        return hours;
    }

    /**
     * Compute a day since <b>1.1.2011</b> from a given time.
     * 
     * @param time
     *            time to compute day from
     * @return day since <b>2011</b>
     */
    public static int daysSince(long time) {
        // Example: 49 hours gives day 2.
        return hoursSince(time) / 24;
    }

    /**
     * How much time left in the current day ?
     * 
     * @return amount of time left in the current day, in seconds
     */
    /** Start of the next day, in seconds since 1970. */
    public static long getNextDayStart(long time) {
        return time / 1000L + secondsUntilDayEnd(time);
    }

    public static int secondsUntilDayEnd(long time) {
        // Example: 25.5 hours after the base gives day 1. The next day starts at 172800 s, the
        // time is at 91800 s, so 81000 s remain.
        int secondsTillStartOfNextDay = (daysSince(time) + 1) * 24 * 3600;
        int secondsSinceBase = (int) (MapTileUtils.millisSinceBase(time) / 1000);
        return secondsTillStartOfNextDay - secondsSinceBase;
    }

    private static long millisSinceBase(final long timeMillis) {
        // The base is built once on first use: 1 January 2011 at midnight in the default time
        // zone. Calendar month 0 is January.
        if (cal == null) {
            cal = GregorianCalendar.getInstance();
            // set base date: 1.1.2011
            cal.set(2011, 0, 1, 0, 0, 0);
            // set() keeps the milliseconds of the moment the calendar was made
            cal.set(Calendar.MILLISECOND, 0);
        }
        return timeMillis - cal.getTimeInMillis();
    }

    /**
     * 
     * Subclass of this class encapsulates calculation of bounding box of
     * super-tiles in regular map database. Exceptions raised while querying
     * the database are caught and logged; zoom levels without valid bounds
     * are skipped.
     * 
     */
    public static abstract class BBoxCalculator {
        private final SQLiteDatabase database;
        private final String tableName;
        private final String xColumn;
        private final String yColumn;
        private final String zColumn;
        private int[] zooms;
        private BoundsHolder[] bounds; // initialized by constructor

        /**
         * 
         * @param zooms
         *            zoom levels for which bounds are computed
         */
        BBoxCalculator(final SQLiteDatabase database, final String tableName,
                final String xColumn, final String yColumn,
                final String zColumn, final int[] zooms) {
            // computeBounds runs inside this constructor, so the database is queried here.
            // createBounds is called before any subclass fields are initialized.
            this.database = database;
            this.tableName = tableName;
            this.xColumn = xColumn;
            this.yColumn = yColumn;
            this.zColumn = zColumn;
            this.zooms = zooms;

            // initialized super-tile bounding boxes
            computeBounds();
        }

        /**
         * False when no zoom returned bounds, because computeBounds then leaves both arrays empty.
         */
        public boolean isValid() {
            if (zooms == null || zooms.length <= 0 || bounds == null
                    || bounds.length <= 0 || (zooms.length != bounds.length)) {
                return false;
            } else {
                return true;
            }
        }

        public int[] getZooms() {
            return zooms;
        }

        /** Same as {@link #getZooms()}: the zoom levels that have bounds. */
        public int[] getLevels() {
            return zooms;
        }

        public BoundsHolder[] getBounds() {
            return bounds;
        }

        private void computeBounds() {
            // Sorts the caller's array in place before the field is replaced.
            Arrays.sort(zooms);
            List<Integer> zoomsList = new ArrayList<Integer>();
            List<BoundsHolder> boundsList = new ArrayList<BoundsHolder>();

            // Walks from the highest zoom down, so zooms and bounds end up in descending order,
            // index-aligned. Example: {12, 5, 8} with no rows at 8 gives zooms {12, 5}.
            for (int i = zooms.length - 1; i >= 0; --i) {
                // get query vertical min/max XY
                int[] mapBounds = queryBbox(database, tableName, xColumn,
                        yColumn, zColumn, zooms[i]);

                // queryBbox returns null when there are no rows or the query fails. That zoom is
                // then dropped.
                if (mapBounds == null || mapBounds.length != 5) {
                    // bounds not available for this zoom
                    Logger4.i(Logger4.callerTag(-1), "initializeMapNew(), "
                            + "cannot get correct BBOX for map for z:"
                            + zooms[i]);
                    continue;
                }

                // store bounds and index of valid zoom
                BoundsHolder myBounds = createBounds(zooms[i], mapBounds[0],
                        mapBounds[1], mapBounds[2], mapBounds[3]);
                zoomsList.add(Integer.valueOf(zooms[i]));
                boundsList.add(myBounds);
            }

            // keep only zooms with valid bounds
            zooms = new int[zoomsList.size()];
            // The reverse loop writes to the same indexes, so list order is kept.
            for (int i = zoomsList.size() - 1; i >= 0; --i) {
                zooms[i] = zoomsList.get(i).intValue();
            }
            bounds = new BoundsHolder[boundsList.size()];
            for (int i = boundsList.size() - 1; i >= 0; --i) {
                bounds[i] = boundsList.get(i);
            }
        }

        private int[] queryBbox(final SQLiteDatabase db, final String tableName,
                final String colTilecolumn, final String colTileRow,
                final String colTileZ, final int zoom) {
            Cursor cursor = null;
            try {
                // Distinct column/row pairs at one zoom. zoom is an int, so the inlined WHERE text
                // holds only digits.
                cursor = db.query(true, tableName, new String[] { colTilecolumn,
                        colTileRow }, colTileZ + "==" + zoom, null, null, null,
                        null, null);

                // minX, maxX, minY, maxY, row count
                int[] result = new int[] { Integer.MAX_VALUE, Integer.MIN_VALUE,
                        Integer.MAX_VALUE, Integer.MIN_VALUE, 0 };

                int cnt = cursor.getCount();
                if (cursor.getCount() == 0) {
                    return null;
                }
                // Count of distinct pairs. computeBounds only checks the array length, not this
                // value.
                result[4] = cnt;

                // compute min/max values of tile columns and rows
                while (cursor.moveToNext()) {
                    int x = cursor.getInt(0);
                    int y = cursor.getInt(1);
                    result[0] = Math.min(result[0], x);
                    result[1] = Math.max(result[1], x);
                    result[2] = Math.min(result[2], y);
                    result[3] = Math.max(result[3], y);
                }
                return result;

            } catch (Exception e) {
                // Any failure is logged and treated as "no bounds for this zoom".
                Logger4.e(e, "getBBoxTiles()");
                return null;

            } finally {
                if (cursor != null) {
                    CloseQuietly.close(cursor);
                }
            }
        }

        /**
         * Abstract method for creating super-tile bounds in subclass.
         * 
         * @param z
         *            zoom level
         * @param minX
         *            minimal x of tile
         * @param maxX
         *            maximal x of tile
         * @param minY
         *            minimal y of tile
         * @param maxY
         *            maximal y of tile
         * @return created bounds
         */
        public abstract BoundsHolder createBounds(int z, int minX, int maxX,
                int minY, int maxY);

    }

    /**
     * A {@link BBoxCalculator} whose bounds come from {@link #getBounds(int, int, int, int, int)}.
     */
    public static abstract class TileSource extends BBoxCalculator {

        TileSource(final SQLiteDatabase database, final String tableName,
                final String xColumn, final String yColumn,
                final String zColumn, final int[] zooms) {
            super(database, tableName, xColumn, yColumn, zColumn, zooms);
        }

        public abstract BoundsHolder getBounds(int z, int minX, int maxX, int minY, int maxY);

        @Override
        public BoundsHolder createBounds(int z, int minX, int maxX, int minY, int maxY) {
            return getBounds(z, minX, maxX, minY, maxY);
        }
    }
}
