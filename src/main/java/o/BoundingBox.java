package o;

import android.graphics.RectF;

import java.lang.Double;
import java.lang.Math;
import app.Logger4;

/**
 * For type 0, the fields widen to hold every point. For type 1, latitude is tracked the other way:
 * maxLat keeps the smallest latitude and minLat the largest.
 */
public class BoundingBox {

    private double minLon;
    private double maxLon;

    private double minLat;
    private double maxLat;

    private boolean initialized;

    // points merged since init
    private int count;

    private final int type;

    public BoundingBox(int type) {
        this.type = type;
        init();
    }

    /**
     * The infinities make the first merged point win every comparison.
     */
    public void init() {
        if (0 == type) {
            maxLat = Double.NEGATIVE_INFINITY;
            minLat = Double.POSITIVE_INFINITY;

            minLon = Double.POSITIVE_INFINITY;
            maxLon = Double.NEGATIVE_INFINITY;
        } else if (1 == type) {
            maxLat = Double.POSITIVE_INFINITY;
            minLat = Double.NEGATIVE_INFINITY;

            minLon = Double.POSITIVE_INFINITY;
            maxLon = Double.NEGATIVE_INFINITY;
        }
        initialized = false;
        count = 0;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isValid() {
        return !initialized &&
                (maxLat != Double.NEGATIVE_INFINITY) &&
                (maxLat != Double.POSITIVE_INFINITY);
    }

    public boolean addPoint(double lon, double lat) {
        return addPoint(lon, lat, true);
    }

    /**
     * Passing false for checkIsValid skips CoordinateValidator, and the values are merged as
     * given.
     */
    public boolean addPoint(double lon, double lat, boolean checkIsValid) {
        if (checkIsValid && (!BaseValidator.isValid(lon) || !BaseValidator.isValid(lat))) {
            Logger4.d("BBoxCreator", "addPoint(" + lon + ", " + lat + ", true), invalid!!, type:" + type);
            return false;
        }

        // This runs before the point is merged, so one point leaves initialized false and the
        // second point sets it.
        if ((maxLat != Double.NEGATIVE_INFINITY) &&
                (maxLat != Double.POSITIVE_INFINITY)) {
            initialized = true;    // should have at least one dot
        }

        if (0 == type) {
            maxLat = (maxLat > lat) ? (maxLat) : (lat);
            minLat = (minLat < lat) ? (minLat) : (lat);
            minLon = (minLon < lon) ? (minLon) : (lon);
            maxLon = (maxLon > lon) ? (maxLon) : (lon);
        } else if (1 == type) {
            maxLat = (maxLat < lat) ? (maxLat) : (lat);
            minLat = (minLat > lat) ? (minLat) : (lat);
            minLon = (minLon < lon) ? (minLon) : (lon);
            maxLon = (maxLon > lon) ? (maxLon) : (lon);
        }
        count++;

        return true;
    }

    /**
     * Widen the box to hold the point x (longitude), y (latitude), as
     * {@link #addPoint(double, double, boolean)}.
     */
    public boolean add(double x, double y, boolean checkIsValid) {
        return addPoint(x, y, checkIsValid);
    }

    /**
     * Widen the box to hold the location, as {@link #addPoint(double, double)}.
     */
    public boolean add(Location2 location) {
        return addPoint(location.getLon(), location.getLat());
    }

    /**
     * Widen the box to hold the point, as {@link #addPoint(double, double, boolean)}.
     */
    public boolean extend(double x, double y, boolean checkIsValid) {
        return addPoint(x, y, checkIsValid);
    }

    /**
     * Widen the box to hold a screen point (no check of coordinates).
     */
    public void include(float x, float y) {
        addPoint(x, y, false);
    }

    /**
     * Widen the box to hold a rectangle of screen points (no check of coordinates); a null
     * rectangle changes nothing.
     */
    public void include(RectF rect) {
        if (rect == null) {
            return;
        }
        addPoint(rect.left, rect.top, false);
        addPoint(rect.right, rect.bottom, false);
    }

    /**
     * The box as a rectangle of screen points, as merged (not limited to coordinates); null when
     * nothing was merged.
     */
    public RectF toScreenRect() {
        if (count == 0) {
            return null;
        }
        return new RectF((float) minLon, (float) Math.min(minLat, maxLat),
                (float) maxLon, (float) Math.max(minLat, maxLat));
    }

    /**
     * Number of points merged since the box was created or reset.
     */
    public int count() {
        return count;
    }

    /**
     * The merged points span an area: they differ in both longitude and latitude.
     */
    public boolean hasArea() {
        return count > 1 && minLon != maxLon && minLat != maxLat
                && BaseValidator.isValid(minLon) && BaseValidator.isValid(maxLon)
                && BaseValidator.isValid(minLat) && BaseValidator.isValid(maxLat);
    }

    /**
     * At least one point was merged, so the box has a center.
     */
    public boolean hasCenter() {
        return count > 0 && BaseValidator.isValid(minLon) && BaseValidator.isValid(maxLon)
                && BaseValidator.isValid(minLat) && BaseValidator.isValid(maxLat);
    }

    /**
     * Center of the merged points (the middle of the box).
     */
    public Location2 center() {
        Location2 result = new Location2();
        result.setLatitude((minLat + maxLat) / 2.0);
        result.setLongitude((minLon + maxLon) / 2.0);
        return result;
    }

    /**
     * The box as bounds, the same as {@link #toRectD()}.
     */
    public BoundsHolder rect() {
        return toRectD();
    }

    /**
     * The box as an area geometry, the same as {@link #toGeometry()}.
     */
    public Geometry geometry() {
        return toGeometry();
    }

    /**
     * Adds the four corners. Short-circuiting stops at the first rejected corner, and corners
     * added before it stay merged.
     */
    public boolean addBox(BoundingBox box) {
        if (!box.isInitialized()) {
            return false;
        }
        boolean result = true;
        result = result && addPoint(box.minLon, box.maxLat);
        result = result && addPoint(box.maxLon, box.maxLat);
        result = result && addPoint(box.maxLon, box.minLat);
        result = result && addPoint(box.minLon, box.minLat);
        return result;
    }

    /**
     * A null or empty rect changes nothing. Otherwise, corners merge in order until one is
     * rejected.
     */
    public boolean addRect(BoundsHolder box) {
        return (box != null) && !box.isEmpty() &&
                addPoint(box.right, box.top) &&
                addPoint(box.left, box.top) &&
                addPoint(box.left, box.bottom) &&
                addPoint(box.right, box.bottom);
    }

    /**
     * normalize changes this box's fields in place. The result has left=minLon, top=maxLat,
     * right=maxLon, bottom=minLat.
     */
    public RectF toRectF() {
        normalize();
        return new RectF(
                (float) minLon,
                (float) maxLat,
                (float) maxLon,
                (float) minLat);
    }

    /**
     * Widen the box to hold the point x (longitude), y (latitude), as {@link #addPoint(double, double)}.
     */
    public boolean extend(double x, double y) {
        return addPoint(x, y);
    }

    /**
     * The box as bounds: left=minLon, top=maxLat, right=maxLon, bottom=minLat (ordered by BoundsHolder).
     */
    public BoundsHolder toBounds() {
        normalize();
        return new BoundsHolder(minLon, maxLat, maxLon, minLat);
    }

    public BoundsHolder toRectD() {
        normalize();
        return new BoundsHolder(
                minLon,
                maxLat,
                maxLon,
                minLat);
    }

    public Geometry toGeometry() {
        return BoundsConverter.toGeometry(toRectD());
    }

    public Location2 northWest() {
        normalize();
        Location2 result = new Location2();
        result.setLatitude(maxLat);
        result.setLongitude(minLon);
        return result;
    }

    public Location2 southEast() {
        normalize();
        Location2 result = new Location2();
        result.setLatitude(minLat);
        result.setLongitude(maxLon);
        return result;
    }

    /**
     * Gives the result in degrees. For example, a box 3° wide and 4° tall gives 5.
     */
    public double getDiagonal() {
        normalize();
        return Math.sqrt(Math.pow(maxLon - minLon, 2D) + Math.pow(minLat - maxLat, 2D));
    }

    /**
     * For type 0, a single point at lat 10 becomes 9.99999 to 10.00001. Infinite bounds are then
     * clamped to ±90 and ±180. For type 1, a flat axis grows by 1 on one side.
     */
    private void normalize() {
        if (!BaseValidator.isValid(maxLon)) {
            maxLon = Double.POSITIVE_INFINITY;
        }
        if (!BaseValidator.isValid(minLon)) {
            minLon = Double.NEGATIVE_INFINITY;
        }

        if (0 == type) {
            if (!BaseValidator.isValid(minLat)) {
                minLat = Double.NEGATIVE_INFINITY;
            }
            if (!BaseValidator.isValid(maxLat)) {
                maxLat = Double.POSITIVE_INFINITY;
            }

            if (minLat == maxLat) {
                minLat -= 1e-5;
                maxLat += 1e-5;
            }
            if (minLon == maxLon) {
                minLon -= 1e-5;
                maxLon += 1e-5;
            }

            maxLat = Math.min(maxLat, 90D);
            minLat = Math.max(minLat, -90D);

            minLon = Math.max(minLon, -180D);
            maxLon = Math.min(maxLon, 180D);
        } else if (1 == type) {
            if (!BaseValidator.isValid(minLat)) {
                minLat = Double.POSITIVE_INFINITY;
            }
            if (!BaseValidator.isValid(maxLat)) {
                maxLat = Double.NEGATIVE_INFINITY;
            }

            if (minLon == maxLon) {
                maxLon += 1;
            }
            if (minLat == maxLat) {
                minLat += 1;
            }
        }
    }

    /**
     * Bounds are inclusive, and the box is not normalized first.
     */
    public boolean contains(double lon, double lat) {
        return initialized &&
                (lon >= minLon) &&
                (lon <= maxLon) &&
                (lat >= minLat) &&
                (lat <= maxLat);
    }

    /**
     * Widen the box to hold the location at latitude, longitude (latitude first, unlike
     * {@link #include(float, float)}), as {@link #addPoint(double, double)}.
     */
    public void include(double latitude, double longitude) {
        addPoint(longitude, latitude);
    }

    /** The box's south-west corner: its smallest latitude and longitude. */
    public Location2 min() {
        normalize();
        Location2 result = new Location2();
        result.setLatitude(Math.min(minLat, maxLat));
        result.setLongitude(minLon);
        return result;
    }
}
