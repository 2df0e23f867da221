package o;

import java.util.List;

public class RouteCurveCalculator {

    /**
     * Shared scratch arrays for the projection; buildSegment locks the class before writing them.
     */
    private static final double[] xs = new double[3];
    private static final double[] ys = new double[3];


    /**
     * Builds the segment around index references. At index 0 and at index samples1, the missing
     * neighbour is mirrored through p2 and takes the time of samples2, e.g. p2 lat 10 and p3 lat
     * 11 give p1 lat 9.
     */
    public static IndexedSample computeAt(List<TrackPoint> samples,
                                                  int references,
                                                  int samples1,
                                                  TrackPoint samples2,
                                                  boolean references1){
        TrackPoint p1, p2, p3;
        p2 = samples.get(references);
        if (references == 0) {
            p3 = samples.get(references + 1);
            p1 = new TrackPoint();
            p1.setTime(samples2.getTime());
            p1.setLatitude(p2.getLatitude() + (p2.getLatitude() - p3.getLatitude()));
            p1.setLongitude(p2.getLongitude() + (p2.getLongitude() - p3.getLongitude()));
        } else if (references == samples1) {
            p1 = samples.get(references - 1);
            p3 = new TrackPoint();
            p3.setTime(samples2.getTime());
            p3.setLatitude(p2.getLatitude() + (p2.getLatitude() - p1.getLatitude()));
            p3.setLongitude(p2.getLongitude() + (p2.getLongitude() - p1.getLongitude()));
        } else {
            p1 = samples.get(references - 1);
            p3 = samples.get(references + 1);
        }
        // samples2 is passed as the point being measured against the segment p1 to p2.
        return buildSegment(p1, p2, references, samples2, references1);
    }

    /**
     * The same for plain locations (copied into track points).
     */
    public static IndexedSample compute(Location2 samples, Location2 samples1, Location2 samples2) {
        return compute(toTrackPoint(samples), toTrackPoint(samples1), toTrackPoint(samples2));
    }

    private static TrackPoint toTrackPoint(Location2 location) {
        if (location instanceof TrackPoint) {
            return (TrackPoint) location;
        }
        TrackPoint point = new TrackPoint();
        point.copyFrom(location);
        return point;
    }

    public static IndexedSample compute(TrackPoint samples,
                                                 TrackPoint samples1,
                                                 TrackPoint samples2){
        return buildSegment(samples, samples1, 0, samples2, false);
    }

    /**
     * Projects samples3 onto the line through samples and samples1. The factor u is 0 at samples
     * and 1 at samples1, e.g. ends (0,0), (2,0) and point (1,5) give u = 2/4 = 0.5, with the foot
     * at (1,0). If both ends coincide the denominator is zero.
     */
    private static IndexedSample buildSegment(TrackPoint samples,
                                                       TrackPoint samples1,
                                                       int samples2,
                                                       TrackPoint samples3,
                                                       boolean references){
        synchronized(RouteCurveCalculator.class) {
            TrackPoint references1 = new TrackPoint();
            double p1_1, p1_0, p2_1, p2_0;
            // u is found in projected coordinates but applied to the latitude and longitude of the
            // segment ends.
            if (references) {
                // work in projected map coordinates
                xs[0] = samples.getLongitude();
                xs[1] = samples1.getLongitude();
                xs[2] = samples3.getLongitude();
                ys[0] = samples.getLatitude();
                ys[1] = samples1.getLatitude();
                ys[2] = samples3.getLatitude();
                // Without a renderer the result has kind 0, all values Double.MAX_VALUE and an
                // empty foot point.
                if (!MapContent.current().isReady()) {
                    return new IndexedSample(samples2, 0, java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE,
                            java.lang.Double.MAX_VALUE, java.lang.Double.MAX_VALUE, samples, samples1,
                            references1);
                }
                MapContent.current().getProjection().toMapUnits(xs, ys);
                p1_1 = xs[1] - xs[0];
                p1_0 = xs[2] - xs[0];
                p2_1 = ys[1] - ys[0];
                p2_0 = ys[2] - ys[0];
                double u = (p1_1 * p1_0 + p2_1 * p2_0) / (p1_1 * p1_1 + p2_1 * p2_1);
                references1.setLatitude(samples.getLatitude()
                        + u * (samples1.getLatitude() - samples.getLatitude()));
                references1.setLongitude(samples.getLongitude()
                        + u * (samples1.getLongitude() - samples.getLongitude()));
            } else {
                p1_1 = samples1.getLongitude() - samples.getLongitude();
                p1_0 = samples3.getLongitude() - samples.getLongitude();
                p2_1 = samples1.getLatitude() - samples.getLatitude();
                p2_0 = samples3.getLatitude() - samples.getLatitude();
                double u = (p1_1 * p1_0 + p2_1 * p2_0) / (p1_1 * p1_1 + p2_1 * p2_1);
                references1.setLongitude(samples.getLongitude()
                        + p1_1 * u);
                references1.setLatitude(samples.getLatitude() + p2_1 * u);
            }

            double[] points = new double[2];
            GeoDistance.calculator.computeBearing(
                    samples.getLatitude(), samples.getLongitude(),
                    samples1.getLatitude(), samples1.getLongitude(),
                    points);
            double[] references2 = new double[2];
            GeoDistance.calculator.computeBearing(
                    samples.getLatitude(), samples.getLongitude(),
                    references1.getLatitude(), references1.getLongitude(),
                    references2);
            double[] points1 = new double[2];
            GeoDistance.calculator.computeBearing(
                    samples3.getLatitude(), samples3.getLongitude(),
                    references1.getLatitude(), references1.getLongitude(),
                    points1);
            // kind stays 0 when element 1 for the foot differs from element 1 for the segment end
            // by 45 or more. Otherwise it is 1 if the foot's element 0 is not above the segment
            // end's, else 2.
            int i = 0;
            if (java.lang.Math.abs(references2[1] - points[1]) < 45) {
                if (references2[0] <= points[0]) {
                    i = 1;
                } else {
                    i = 2;
                }
            }
            return new IndexedSample(samples2, i, references2[0], points[0], points1[0],
                    points[1], samples, samples1, references1);
        }
    }

    /**
     * Returns -1 for any kind other than 0, 1 or 2.
     */
    public static double distanceTo(IndexedSample samples, TrackPoint samples1){
        if (samples.position == 2) {
            return GeoMath.distance(samples1, samples.after);
        }
        if (samples.position == 0) {
            return GeoMath.distance(samples1, samples.before);
        }
        if (samples.position == 1) {
            return samples.value3;
        }
        return -1;
    }

    /**
     * Every kind other than 2 or 0 yields pointC.
     */
    public static TrackPoint pointOf(IndexedSample samples){
        if (samples.position == 2) {
            return samples.after;
        }
        if (samples.position == 0) {
            return samples.before;
        }
        return samples.point;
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
