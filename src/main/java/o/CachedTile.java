package o;

import android.graphics.Bitmap;

/**
 * Tile bytes, an optional bitmap and timing. Times are whole hours counted from the MapTileUtils
 * base date.
 */
public class CachedTile {
    /** Time of saving tile, hours from 1.1.2011 */
    private int savedTime;
    /** Tile valid hours, Integer.MAX_VALUE == infinity */
    private int validHours;
    /** Array with tile data */
    public byte[] data;
    /** Pre-cached bitmap for this tile */
    public Bitmap bitmap;
    /** State of the tile, set when its data can't be read (see {@link TileState}); null otherwise. */
    public TileState state;

    /**
     * Public basic constructor.
     */
    public CachedTile() {
        savedTime = 0;
        // Integer.MAX_VALUE means the tile never expires.
        validHours = Integer.MAX_VALUE;
        data = null;
    }

    /**
     * Public basic constructor.
     * 
     * @param tileData
     *            tile data as byte array
     */
    public CachedTile(final byte[] tileData) {
        this(tileData, null);
    }

    /**
     * Constructor for all base information.
     * 
     * @param tileData
     *            tile data as byte array
     * @param tileBitmap
     *            previously prepared tile bitmap or <code>null</code> if
     *            bitmaps are not supported
     */
    public CachedTile(final byte[] tileData, final Bitmap tileBitmap) {
        // savedTime stays at the int default of 0; validHours is set to Integer.MAX_VALUE
        // (infinity).
        this.validHours = Integer.MAX_VALUE;
        this.data = tileData;
        this.bitmap = tileBitmap;
    }

    /**
     * Get time of saving tile. Number of hours since 2011.
     * 
     * @return time of saving tile
     */
    /** Same as {@link #data}. */
    public byte[] getBytes() {
        return data;
    }

    public void setBytes(final byte[] bytes) {
        data = bytes;
    }

    /** Image of the tile ({@link #bitmap}), null when the map's default renderer draws it. */
    public Bitmap getResult() {
        return bitmap;
    }

    public void setResult(final Bitmap result) {
        bitmap = result;
    }

    /** Same as {@link #getSavedTime()}: hours since the base date when the tile was saved. */
    public int getTimestamp() {
        return savedTime;
    }

    public void setTimestamp(final int hours) {
        savedTime = hours;
    }

    /** Same as {@link #getValidHours()}: Integer.MAX_VALUE for a tile that never expires. */
    public int getMaxAge() {
        return validHours;
    }

    public int getSavedTime() {
        return savedTime;
    }

    /**
     * Set time of saving tile. Number of hours since 2011.
     * 
     * @param hours
     *            hours of tile saving
     */
    public void setSavedTime(final int hours) {
        savedTime = hours;
    }

    /**
     * Get number of hours for which is this tile valid. If is returned
     * Integer.MAX_VALUE, then tile has unspecified life and will be valid for
     * ever.
     * 
     * @return number of hours for which is this tile valid
     */
    public int getValidHours() {
        return validHours;
    }

    public void setValidHours(final int hours) {
        validHours = hours;
    }

    public boolean isValid() {
        // A savedTime of 0 means there is no timestamp, and the tile counts as valid.
        if (savedTime == 0 || validHours == Integer.MAX_VALUE) {
            return true;
        }
        // Example: saved at hour 1000, now hour 1030, validHours 24. Then 30 < 24 is false, so the
        // tile is expired.
        return (MapTileUtils.currentHours() - savedTime) < validHours;
    }

    /**
     * Return true if given number of days is 0 or if the tile was saved more
     * than given number of days ago.
     * 
     * @param tilevalidinDays
     *            number of days
     * @return result of the check
     */
    public boolean isValidForHours(int tilevalidinDays) {
        // 0 skips the check. Otherwise the result is true only when whole days since saving exceed
        // the argument. Example: a tile 49 hours old is at day 2, so an argument of 2 gives false
        // and 1 gives true.
        if (tilevalidinDays == 0) {
            return true;
        }
        // Without a timestamp this returns false, unlike isValid.
        if (savedTime == 0) {
            return false;// no timestamp
        }
        int hour = MapTileUtils.currentHours() - savedTime;
        int day = hour / 24;
        if ((day <= tilevalidinDays))
            return false;
        else
            return true;
    }

    /**
     * time is in milliseconds and is converted to base hours before the comparison. A tile without
     * a timestamp is never older.
     */
    /** The tile was saved before {@code date} (ms); a tile without a timestamp is not. */
    public boolean isOutdated(final long date) {
        return savedTime != 0 && savedTime < MapTileUtils.hoursSince(date);
    }

    public boolean isOlderThan(final long time) {
        if (savedTime == 0) {
            return false;
        }
        return savedTime < MapTileUtils.hoursSince(time);
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("TileInDatabase [");
        strBuilder.append("savedTime:");
        strBuilder.append(savedTime);
        strBuilder.append(", validHours:");
        strBuilder.append(validHours);
        strBuilder.append(", data:");
        // A byte[] appends as its type and identity hash, not its contents.
        strBuilder.append(data);
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
