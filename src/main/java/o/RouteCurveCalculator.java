/*
 * Relates a point to a line segment between two track points: it finds the foot of the
 * perpendicular, classifies whether that foot falls before the start, inside the segment or past
 * the end, and measures distances. computeAt picks the segment around a list index, compute and
 * compare take explicit ends, and all paths meet in buildSegment. distanceTo, score and pointOf
 * then read the resulting sample to give a distance or a reference point. Work is serialized on
 * the class because buildSegment shares two static coordinate buffers.
 */
package o;

import java.util.List;

public class RouteCurveCalculator {

    /**
     * Scratch buffers for start, end and point, converted in place to map units; only touched
     * while holding the class lock.
     */
    private static final double[] xs = new double[3];
    private static final double[] ys = new double[3];


    /**
     * Builds the segment around the given index. At index 0 and at index lastIndex, the missing
     * neighbour is mirrored through p2 and takes the time of location, e.g. p2 lat 10 and p3 lat
     * 11 give p1 lat 9.
     */
    public static IndexedSample computeAt(List<TrackPoint> points,
                                                  int index,
                                                  int lastIndex,
                                                  TrackPoint location,
                                                  boolean projected){
        TrackPoint p1, p2, p3;
        // Needs at least two points when index is 0, and index - 1 to exist otherwise; with a
        // single point, points.get(1) throws.
        p2 = points.get(index);
        if (index == 0) {
            p3 = points.get(index + 1);
            p1 = new TrackPoint();
            p1.setTime(location.getTime());
            p1.setLatitude(p2.getLatitude() + (p2.getLatitude() - p3.getLatitude()));
            p1.setLongitude(p2.getLongitude() + (p2.getLongitude() - p3.getLongitude()));
        } else if (index == lastIndex) {
            p1 = points.get(index - 1);
            p3 = new TrackPoint();
            p3.setTime(location.getTime());
            p3.setLatitude(p2.getLatitude() + (p2.getLatitude() - p1.getLatitude()));
            p3.setLongitude(p2.getLongitude() + (p2.getLongitude() - p1.getLongitude()));
        } else {
            p1 = points.get(index - 1);
            p3 = points.get(index + 1);
        }
        // location is passed as the point being measured against the segment p1 to p2.
        return buildSegment(p1, p2, index, location, projected);
    }

    /**
     * The same for plain locations (copied into track points).
     */
    public static IndexedSample compute(Location2 start, Location2 end, Location2 point) {
        return compute(toTrackPoint(start), toTrackPoint(end), toTrackPoint(point));
    }

    /**
     * TrackPoint instances are used as they are; other locations are copied into a new TrackPoint.
     */
    private static TrackPoint toTrackPoint(Location2 location) {
        if (location instanceof TrackPoint) {
            return (TrackPoint) location;
        }
        TrackPoint point = new TrackPoint();
        point.copyFrom(location);
        return point;
    }

    public static IndexedSample compute(TrackPoint start,
                                                 TrackPoint end,
                                                 TrackPoint point){
        return buildSegment(start, end, 0, point, false);
    }

    /**
     * Projects point onto the line through start and end. The factor u is 0 at start
     * and 1 at end, e.g. ends (0,0), (2,0) and point (1,5) give u = 2/4 = 0.5, with the foot
     * at (1,0). If both ends coincide the denominator is zero.
     */
    private static IndexedSample buildSegment(TrackPoint start,
                                                       TrackPoint end,
                                                       int index,
                                                       TrackPoint point,
                                                       boolean projected){
        // The lock covers the whole computation because xs and ys are static and reused by every
        // call.
        synchronized(RouteCurveCalculator.class) {
            TrackPoint foot = new TrackPoint();
            double segmentDx, pointDx, segmentDy, pointDy;
            if (projected) {
                // work in projected map coordinates
                xs[0] = start.getLongitude();
                xs[1] = end.getLongitude();
                xs[2] = point.getLongitude();
                ys[0] = start.getLatitude();
                ys[1] = end.getLatitude();
                ys[2] = point.getLatitude();
                // Without a ready map there is no projection, so a sample with kind 0 and every
                // measure set to Double.MAX_VALUE is returned.
                if (!MapContent.current().isReady()) {
                    return new IndexedSample(index, 0, java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE,
                            java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE, start, end,
                            foot);
                }
                MapContent.current().getProjection().toMapUnits(xs, ys);
                segmentDx = xs[1] - xs[0];
                pointDx = xs[2] - xs[0];
                segmentDy = ys[1] - ys[0];
                pointDy = ys[2] - ys[0];
                // u is computed in projected units but applied to latitude and longitude, so the
                // foot is placed by its fraction along the segment instead of by converting map
                // units back.
                double u = (segmentDx * pointDx + segmentDy * pointDy) / (segmentDx * segmentDx + segmentDy * segmentDy);
                foot.setLatitude(start.getLatitude()
                        + u * (end.getLatitude() - start.getLatitude()));
                foot.setLongitude(start.getLongitude()
                        + u * (end.getLongitude() - start.getLongitude()));
            } else {
                segmentDx = end.getLongitude() - start.getLongitude();
                pointDx = point.getLongitude() - start.getLongitude();
                segmentDy = end.getLatitude() - start.getLatitude();
                pointDy = point.getLatitude() - start.getLatitude();
                // Degrees are treated as plane coordinates here, with longitude as x and latitude
                // as y.
                double u = (segmentDx * pointDx + segmentDy * pointDy) / (segmentDx * segmentDx + segmentDy * segmentDy);
                foot.setLongitude(start.getLongitude()
                        + segmentDx * u);
                foot.setLatitude(start.getLatitude() + segmentDy * u);
            }

            // Each two-element result is read with index 0 as a distance and index 1 as a
            // direction; pointToFoot[0] is the point's distance from the line.
            double[] toEnd = new double[2];
            GeoDistance.calculator.computeBearing(
                    start.getLatitude(), start.getLongitude(),
                    end.getLatitude(), end.getLongitude(),
                    toEnd);
            double[] toFoot = new double[2];
            GeoDistance.calculator.computeBearing(
                    start.getLatitude(), start.getLongitude(),
                    foot.getLatitude(), foot.getLongitude(),
                    toFoot);
            double[] pointToFoot = new double[2];
            GeoDistance.calculator.computeBearing(
                    point.getLatitude(), point.getLongitude(),
                    foot.getLatitude(), foot.getLongitude(),
                    pointToFoot);
            int kind = 0;
            // Kind stays 0 when the foot lies in a different direction from start than end does,
            // as it does for u below 0. Within 45 of the same direction, kind 1 means the foot is
            // no farther than end and kind 2 means past it; for example u = 0.5 gives kind 1 and u
            // = 1.5 gives kind 2.
            if (java.lang.Math.abs(toFoot[1] - toEnd[1]) < 45) {
                if (toFoot[0] <= toEnd[0]) {
                    kind = 1;
                } else {
                    kind = 2;
                }
            }
            return new IndexedSample(index, kind, toFoot[0], toEnd[0], pointToFoot[0],
                    toEnd[1], start, end, foot);
        }
    }

    public static double distanceTo(IndexedSample sample, TrackPoint point){
        // Positions 2 and 0 measure straight to after or before, position 1 returns the stored
        // perpendicular distance, and any other position yields -1.
        if (sample.position == 2) {
            return GeoMath.distance(point, sample.after);
        }
        if (sample.position == 0) {
            return GeoMath.distance(point, sample.before);
        }
        if (sample.position == 1) {
            return sample.value3;
        }
        return -1;
    }

    /**
     * Unlike distanceTo, every position other than 2 and 0 returns sample.point.
     */
    public static TrackPoint pointOf(IndexedSample sample){
        if (sample.position == 2) {
            return sample.after;
        }
        if (sample.position == 0) {
            return sample.before;
        }
        return sample.point;
    }

    /**
     * Where {@code point} lies against the segment from {@code start} to {@code end} (see
     * {@link #compute(Location2, Location2, Location2)}).
     */
    public static IndexedSample compare(Location2 start, Location2 end, Location2 point) {
        return compute(start, end, point);
    }

    /**
     * Distance (metres) of {@code point} from the segment {@code sample} was computed for.
     */
    public static double score(IndexedSample sample, Location2 point) {
        return distanceTo(sample, toTrackPoint(point));
    }
}
