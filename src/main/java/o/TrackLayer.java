package o;

import java.util.UUID;

/**
 * Wraps a saved track item with its position, times, style and serialized snapshot.
 */
public class TrackLayer extends NamedItem {

    // used as buffer for distance calculation
    private static final double[] distances = new double[2];

    private final double latitude;
    private final double longitude;
    private double bearing;
    private double distance;

    private String name;
    private String category;
    private GeoDataStyle style;

    private byte[] data;
    private TrackSnapshot cachedSnapshot;

    private long startTime;
    private long endTime;
    private long rowId;

    /**
     * Constructor.
     * @param databaseId database ID
     * @param layerUid layer UID
     * @param parentLayerId parent ID
     * @param category category of the item
     * @param latitude latitude of track
     * @param longitude longitude of track
     */
    public TrackLayer(long databaseId, UUID layerUid, String parentLayerId,
                      String category, double latitude, double longitude) {
        super(databaseId, layerUid, parentLayerId);

        setCategory(category);

        this.latitude = latitude;
        this.longitude = longitude;
        this.name = null;
    }

    /**
     * Retrieves the start time.
     * @return the start time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Retrieves the end time.
     * @return the end time, or the start time if no end time is set
     */
    public long getEndTime() {
        // An end time of 0 means unset, for example start 5000 and end 0 gives 5000.
        return endTime == 0 ? startTime : endTime;
    }

    /**
     * Sets the start and/or end time.
     * @param startTime the new start time
     * @param endTime the new end time
     */
    public void setTimes(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        // Replace invalid start time
        if (startTime <= 0) {
            this.startTime = endTime;
        }
    }

    /**
     * Get the category.
     * @return item category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Set the category.
     * @param category Name of the category to set
     */
    private void setCategory(String category) {
        // A null category is stored as an empty string, so getCategory never returns null.
        this.category = category != null ? category : "";
    }

    /**
     * Get the name.
     * @return the track name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the style.
     * @return the track style
     */
    public GeoDataStyle getStyle() {
        return style;
    }

    /**
     * Sets the name and the style for the track.
     * @param name the track name
     * @param style the track style
     */
    public void setNameAndStyle(String name, GeoDataStyle style) {
        this.name = name;
        this.style = style;
    }

    /**
     * Indicates whether this track contains serialized data or not.
     * @return true if data is present, false otherwise
     */
    public boolean hasData() {
        return data != null;
    }

    /**
     * Construct a snapshot object from the serialized data. The value is cached
     * and will be generated only on the first call.
     * @return track snapshot or null
     */
    public TrackSnapshot getSnapshot() {
        // Only a parsed snapshot is cached; when fromBytes returns null, the next call tries the
        // bytes again.
        if (cachedSnapshot == null && data != null) {
            // read out the snapshot and cache it
            TrackSnapshot snapshot = TrackSnapshotReader.INSTANCE.fromBytes(data);
            if (snapshot != null) {
                // The name and the timestamp fallback are applied only when the snapshot is first
                // read; later setNameAndStyle calls do not reach the cached copy.
                snapshot.name = name;
                if (snapshot.timestamp == 0) {
                    snapshot.timestamp = getStartTime();
                }
                cachedSnapshot = snapshot;
            }
        }
        return cachedSnapshot;
    }

    /**
     * Sets the track data.
     * @param data the track data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    // ************************************************
    // DISTANCE & BEARING
    // ************************************************

    /**
     * Get the track latitude.
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Get the track longitude.
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get the bearing to the track.
     * @return the bearing
     */
    public double getBearing() {
        return bearing;
    }

    /**
     * Get the distance to the track.
     * @return the distance
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Computes the distance and bearing from the specified location
     * @param loc the location
     */
    public void computeDistance(Location2 loc) {
        // The order of arguments is longitude before latitude, for the given location first and
        // then the track.
        GeoDistance.DEFAULT.computeDistanceAndBearing(loc.getLongitude(),
                loc.getLatitude(), getLongitude(), getLatitude(), distances);
        bearing = distances[1];
        distance = distances[0];
    }

    /**
     * Get row ID.
     * @return rowId
     */
    public long getRowId() {
        return rowId;
    }

    /**
     * Set row ID.
     * @param rowId row ID
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    // ************************************************

    public int compareDistance(TrackLayer item, boolean isAscending) {
        int result = distance < item.distance ? -1 : (distance > item.distance ? 1 : 0);
        return applyOrder(result, isAscending);
    }

    public static int compare(double d1, double d2, String s1, String s2, boolean isAscending) {
        // Equal distances, or a NaN on either side, fall back to comparing the strings, so s1 must
        // not be null then.
        int ret = d1 < d2 ? -1 : (d1 > d2 ? 1 : s1.compareTo(s2));
        return applyOrder(ret, isAscending);
    }

    /**
     * A false isAscending flips the sign of the result; true returns it as it is.
     */
    private static int applyOrder(int result, boolean isAscending) {
        if (!isAscending) {
            return -result;
        } else {
            return result;
        }
    }
}
