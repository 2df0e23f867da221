/*
 * Converts several shape types into Geometry, turns a geometry back into a bounding box, and
 * measures the area enclosed by a list of track points. toGeometry picks a branch by the input's
 * runtime type: rectangles and flat coordinate arrays become closed rings for CoordinateConverter,
 * and a Track recurses on its geometry source. toBounds unwraps the geometry, densifies lines, and
 * extends a BoundingBox over every coordinate. computeArea projects longitude/latitude into the
 * equal-area plane and hands the planar arrays to AreaCalculator. No state is shared between
 * calls.
 */
package o;

import java.util.List;
import app.Logger4;

/**
 * Turns supported shapes into Geometry, and geometry back into bounds. Unsupported input is
 * logged and gives null.
 */
@Deprecated
public class BoundsConverter {

    // cylindrical equal-area plane on WGS84, in metres: the plane the area is measured in
    private static final String EQUAL_AREA_PROJ = "+proj=cea +lon_0=0 +x_0=0 +y_0=0 +lat_ts=45 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";

    /**
     * Convert incoming object to <b>Geometry</b>
     *
     * @return desired <b>Geometry</b> or <code>null</code> if something went wrong during conversion
     */
    public static Geometry toGeometry(java.lang.Object anyObject) {
        // Null input returns null silently, while unsupported types are logged before returning
        // null.
        if (anyObject == null) {
            return null;
        }

        // convert incoming object
        if (anyObject instanceof TrackPoint) {
            TrackPoint tp = (TrackPoint) anyObject;
            return GeometryConverter.toGeometry(tp);
        } else if (anyObject instanceof Track) {
            Track gpxTrack = (Track) anyObject;
            // The geometry source goes back through this same dispatch, so it may be any type
            // handled here, and a null source gives null.
            return toGeometry(gpxTrack.getGeometrySource());
        } else if (anyObject instanceof Track2) {
            Track2 vwBounds = (Track2) anyObject;
            return GeometryConverter.toGeometry(vwBounds.getGeometry(), false);
        } else if (anyObject instanceof android.graphics.Rect) {
            android.graphics.Rect rect = (android.graphics.Rect) anyObject;
            // The ring is closed by repeating the first corner: left-top, right-top, right-bottom,
            // left-bottom, then left-top again. The RectF and BoundsHolder branches build the same
            // order.
            Coordinate[] coords = new Coordinate[]{
                    new Coordinate(rect.left, rect.top),
                    new Coordinate(rect.right, rect.top),
                    new Coordinate(rect.right, rect.bottom),
                    new Coordinate(rect.left, rect.bottom),
                    new Coordinate(rect.left, rect.top)
            };
            return new CoordinateConverter().convert(coords);
        } else if (anyObject instanceof android.graphics.RectF) {
            android.graphics.RectF rect = (android.graphics.RectF) anyObject;
            Coordinate[] coords = new Coordinate[]{
                    new Coordinate(rect.left, rect.top),
                    new Coordinate(rect.right, rect.top),
                    new Coordinate(rect.right, rect.bottom),
                    new Coordinate(rect.left, rect.bottom),
                    new Coordinate(rect.left, rect.top)
            };
            return new CoordinateConverter().convert(coords);
        } else if (anyObject instanceof BoundsHolder) {
            BoundsHolder rect = (BoundsHolder) anyObject;
            Coordinate[] coords = new Coordinate[]{
                    new Coordinate(rect.left, rect.top),
                    new Coordinate(rect.right, rect.top),
                    new Coordinate(rect.right, rect.bottom),
                    new Coordinate(rect.left, rect.bottom),
                    new Coordinate(rect.left, rect.top)
            };
            return new CoordinateConverter().convert(coords);
        } else if (anyObject instanceof double[]) {
            double[] qNode = (double[]) anyObject;

            // check correct coordinate array
            int size = qNode.length / 2;
            // Values are read as x,y pairs. For {1,2,3,4,5,6}, size is 3 and coords become (1,2),
            // (3,4), (5,6), (1,2). An odd trailing value is dropped by the integer division.
            Coordinate[] coords = new Coordinate[size + 1];
            for (int i = 0; i < size; i++) {
                coords[i] = new Coordinate(qNode[2 * i], qNode[2 * i + 1]);
            }
            // The closing slot holds the same Coordinate object as the first slot, not a copy.
            coords[size] = coords[0];

            // convert to geometry
            return new CoordinateConverter().convert(coords);
        } else {
            Logger4.e(null, "UtilsGeo", "convertToGeometry(" + anyObject + "), unsupported " +
                    "geometry");
        }

        return null;
    }

    /**
     * Convert incoming geometry into general bounds
     */
    @Deprecated
    public static BoundsHolder toBounds(Geometry g) {
        // check object input
        Geometry geometry = (g == null) ? null : g.getWrapped();
        // Point geometries (dimension 0) are rejected along with a null geometry or a null wrapped
        // geometry.
        if (geometry == null || geometry.getDimension() == 0) {
            Logger4.w("UtilsGeo", "show(" + g + "), invalid geometry");
            return null;
        }

        // check geometry dimension
        if (geometry.getDimension() == 1) {
            // Only dimension 1 (lines) is densified, with a 300d spacing. The box below is then
            // extended over the densified coordinate list.
            geometry = DistanceChecker.INSTANCE.densify(geometry, 300d, true);
        }

        // get just bounding box of geometry
        Coordinate[] coords = geometry.getCoordinates();
        BoundingBox bb = new BoundingBox(0);
        // Each coordinate widens the box, so the result is the minimum and maximum extent of all
        // of them.
        for (Coordinate coordinate : coords) {
            bb.extend(coordinate.x, coordinate.y);
        }
        return bb.toBounds();
    }

    public static double computeArea(List<TrackPoint> points) {
        // area cannot be calculated from low number of points
        if (points == null || points.size() <= 2) {
            // Null input or two or fewer points cannot enclose an area, so the result is 0.0.
            return 0.0;
        }

        double[] xx = new double[points.size()];
        double[] yy = new double[points.size()];
        double[] alt = new double[points.size()];
        for (int i = 0, isize = points.size(); i < isize; i++) {
            xx[i] = points.get(i).getLongitude();
            yy[i] = points.get(i).getLatitude();
            // Altitude is zero-filled only so that ProjectionData has a third axis to go with x
            // and y.
            alt[i] = 0.0;
        }

        // transform coordinates in place
        new ProjTransformer(ProjFactory.ProjFactoryImpl.buildDefaultProj("+datum=WGS84"), EQUAL_AREA_PROJ)
                .transform(new ProjectionData(xx, yy, alt));
        // After the in-place transform, xx and yy hold planar coordinates in metres of the
        // cylindrical equal-area plane, which is what AreaCalculator measures.
        return new AreaCalculator(xx, yy).calculate();
    }

    /** Bounds of the geometry, as {@link #toBounds(Geometry)}. */
    public static BoundsHolder convert(Geometry g) {
        return toBounds(g);
    }
}
