package o;

/**
 * Holder with public mutable fields; the TrackPoint references are stored as passed.
 */
public class IndexedSample {

    public int index;
    public int position;
    public double value1;
    public double value2;
    public double value3;
    public double value4;
    public TrackPoint before;
    public TrackPoint after;
    public TrackPoint point;

    public IndexedSample(int index, int position, double value1, double value2, double value3, double value4,
            TrackPoint before, TrackPoint after, TrackPoint point) {
        this.index = index;
        this.position = position;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.before = before;
        this.after = after;
        this.point = point;
    }

    /**
     * Where the point lies against the segment, as {@link #position} holds it.
     */
    public int getMode() {
        return position;
    }

    @Override
    public String toString() {
        // The output holds value1 to value3 and point only. value4, before and after are not
        // printed, and a null point prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("index:");
        sb.append(index);
        sb.append(", position:");
        sb.append(position);
        sb.append(", d1N:");
        sb.append(value1);
        sb.append(", d12:");
        sb.append(value2);
        sb.append(", dAN:");
        sb.append(value3);
        sb.append(", ");
        sb.append(point);

        return sb.toString();
    }

    /**
     * Distance (metres) from the foot point to the segment's start.
     */
    public double getFirst() {
        return GeoMath.distance(point, before);
    }

    /**
     * Distance (metres) from the foot point to the segment's end.
     */
    public double getSecond() {
        return GeoMath.distance(point, after);
    }
}
