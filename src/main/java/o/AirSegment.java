/*
 * Describes one airspace outline for map drawing: an airspace class picked by name, a code,
 * from/to texts that form a label, and lists of vertices and geometry segments. The class, and for
 * classes C and GP also the code prefix, chooses a line style, weight, stroke colour and fill
 * colour, which the paint builders turn into Android Paint objects. Callers add segments; each
 * segment's build then appends its point to a shared list and records its index. After those
 * points are projected into screen arrays, toPath chains the segments into one Path. setCode
 * re-runs the style rules, so it replaces earlier setStyle or setFillColor changes.
 */
package o;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class AirSegment {
    private static final String TAG = "AirSegment";
    private final AirspaceClass airspaceClass;
    /**
     * Vertices added through addVertex; only points that pass GeoMath.isValid get in.
     */
    protected List<TrackPoint> points;
    /**
     * Ordered geometry pieces; their order is the order in which toPath draws them.
     */
    private List<Segment> segments;
    private float radius;
    private String code;
    private String label;
    private String toText;
    private String fromText;
    private boolean filled;
    private boolean dashed;
    private LineStyle lineStyle;
    private int lineWeight;
    private int strokeColor;
    private int fillColor;
    /**
     * Kind of the last segment added: -1 for none, 1 for distance, 2 for point or arc, 3 for
     * centre point. Only the latest successful add counts.
     */
    private int mode;
    /**
     * Custom dash pattern, set only for class GP with a code starting with TMZ. When it is set,
     * buildStrokePaint uses it instead of the default dash.
     */
    private PathEffect pathEffect;
    private PointMarker marker;

    // constant names are matched against the class string passed to of()
    public static enum AirspaceClass {
        R,
        Q,
        P,
        A,
        B,
        C,
        D,
        E,
        F,
        G,
        GP,
        CTR,
        W,
        TMZ,
        RMZ
    }

    public static enum LineStyle {
        SOLID,
        DASH,
        NULL
    }

    /**
     * Matches the string against constant names exactly and case-sensitively, so "CTR" gives class
     * CTR, while "ctr" or null is logged and yields null; callers must check the result.
     */
    public static AirSegment of(String profileClass) {
        for (AirspaceClass aClass : AirspaceClass.values()) {
            if (aClass.name().equals(profileClass)) {
                return new AirSegment(aClass);
            }
        }

        Logger4.d(TAG, "create(" + profileClass + "), unknown class");
        return null;
    }

    private AirSegment(AirspaceClass airspaceClass) {
        this.airspaceClass = airspaceClass;
        // init calls setCode, which runs applyStyle, before the lists and mode are set; applyStyle
        // reads only the class and the code, and both are already set.
        init();
    }

    private void init() {
        setCode("");
        setToText("");
        setFromText("");
        setLabel("");
        filled = true;
        dashed = false;
        points = new ArrayList<>();
        segments = new ArrayList<>();
        mode = -1;
        applyStyle();
    }

    /**
     * Overwrites line style, weight and both colours from the class on every call. filled and
     * dashed are only switched here, never restored, so the init defaults hold for classes that
     * have no such line.
     */
    private void applyStyle() {
        switch (airspaceClass) {
            case R:
                lineStyle = LineStyle.SOLID;
                lineWeight = 3;
                strokeColor = Color.parseColor("#DB0030");
                fillColor = Color.parseColor("#DB0030");
                filled = false;
                break;
            case Q:
                lineStyle = LineStyle.SOLID;
                lineWeight = 3;
                strokeColor = Color.parseColor("#DB0030");
                fillColor = Color.parseColor("#DB0030");
                filled = false;
                break;
            case P:
                lineStyle = LineStyle.SOLID;
                lineWeight = 3;
                strokeColor = Color.RED;
                fillColor = Color.TRANSPARENT;
                break;
            case A:
                lineStyle = LineStyle.SOLID;
                lineWeight = 3;
                strokeColor = Color.parseColor("#D11A3F");
                fillColor = Color.parseColor("#E3B5AA");
                break;
            case B:
                lineStyle = LineStyle.SOLID;
                lineWeight = 3;
                strokeColor = Color.parseColor("#0517B5");
                fillColor = Color.parseColor("#ABC2FF");
                break;
            case C:
                // Class C with a code such as "FIS-1" gets the dashed, weight-4 style with no
                // fill; any other code gets the same solid style as classes B and D.
                if (getCode().startsWith("FIR") || getCode().startsWith("FIS")) {
                    lineStyle = LineStyle.DASH;
                    lineWeight = 4;
                    strokeColor = Color.parseColor("#00C01D");
                    fillColor = Color.TRANSPARENT;
                    dashed = true;
                } else {
                    lineStyle = LineStyle.SOLID;
                    lineWeight = 3;
                    strokeColor = Color.parseColor("#0517B5");
                    fillColor = Color.parseColor("#ABC2FF");
                }
                // Class C never fills its area, so createFillPaint strokes the fill colour
                // instead.
                filled = false;
                break;
            case D:
                lineStyle = LineStyle.SOLID;
                lineWeight = 3;
                strokeColor = Color.parseColor("#0517B5");
                fillColor = Color.parseColor("#ABC2FF");
                filled = false;
                break;
            case E:
                lineStyle = LineStyle.SOLID;
                lineWeight = 6;
                strokeColor = Color.parseColor("#0012B3");
                fillColor = Color.TRANSPARENT;
                break;
            case F:
                lineStyle = LineStyle.SOLID;
                lineWeight = 2;
                strokeColor = Color.parseColor("#0012B3");
                fillColor = Color.TRANSPARENT;
                break;
            case G:
                lineStyle = LineStyle.SOLID;
                lineWeight = 4;
                strokeColor = Color.parseColor("#0517B5");
                fillColor = Color.parseColor("#ABC2FF");
                filled = false;
                break;
            case GP:
                if (getCode().startsWith("TMZ")) {
                    lineStyle = LineStyle.DASH;
                    lineWeight = 3;
                    strokeColor = Color.BLACK;
                    fillColor = Color.TRANSPARENT;
                    // Dash intervals come from the weight by shifts: weight 3 gives 24 on, 12 off,
                    // 6 on, 12 off.
                    pathEffect = new DashPathEffect(new float[]{lineWeight << 3, lineWeight << 2, lineWeight << 1, lineWeight << 2}, 0);
                } else {
                    lineStyle = LineStyle.SOLID;
                    lineWeight = 3;
                    strokeColor = Color.BLACK;
                    fillColor = Color.TRANSPARENT;
                }
                break;
            case CTR:
                lineStyle = LineStyle.DASH;
                lineWeight = 3;
                strokeColor = Color.parseColor("#0517B5");
                fillColor = Color.parseColor("#E3B5AA");
                break;
            case W:
                lineStyle = LineStyle.SOLID;
                lineWeight = 3;
                strokeColor = Color.BLACK;
                fillColor = Color.TRANSPARENT;
                break;
            case TMZ:
                lineStyle = LineStyle.DASH;
                lineWeight = 3;
                strokeColor = Color.BLACK;
                fillColor = Color.TRANSPARENT;
                break;
            case RMZ:
                lineStyle = LineStyle.DASH;
                lineWeight = 3;
                strokeColor = Color.BLACK;
                fillColor = Color.TRANSPARENT;
                break;
        }
    }

    protected AirspaceClass getAirspaceClass() {
        return airspaceClass;
    }

    protected String getCode() {
        return code;
    }

    public void setCode(String code) {
        // Null becomes empty, so the startsWith calls in applyStyle and the length checks in
        // buildLabel never meet null.
        this.code = (code == null) ? "" : code;
        // Re-applying lets the code prefix change the style of classes C and GP, and it replaces
        // any style or fill colour set earlier.
        applyStyle();
    }

    protected void setToText(String toText) {
        this.toText = (toText == null) ? "" : toText;
    }

    protected void setFromText(String fromText) {
        this.fromText = (fromText == null) ? "" : fromText;
    }

    /**
     * Rejects any point GeoMath.isValid refuses and returns false, so the caller can tell the
     * point was dropped.
     */
    protected boolean addVertex(TrackPoint pt) {
        if (!GeoMath.isValid(pt))
            return false;

        points.add(pt);
        return true;
    }

    protected List<TrackPoint> getPoints() {
        return points;
    }

    protected float getRadius() {
        return radius;
    }

    protected void setRadius(float radius) {
        this.radius = radius;
    }

    protected String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = (label == null) ? "" : label;
    }

    protected Paint buildStrokePaint() {
        Paint paint = newBasePaint();
        if (lineStyle == LineStyle.SOLID) {
            // solid lines need no path effect
        } else if (lineStyle == LineStyle.DASH) {
            // Without a custom effect, the dash comes from the weight: weight 3 gives 24 on, 12
            // off.
            if (pathEffect != null)
                paint.setPathEffect(pathEffect);
            else
                paint.setPathEffect(new DashPathEffect(new float[]{lineWeight << 3, lineWeight << 2}, 0));
        } else if (lineStyle == LineStyle.NULL) {
            // The NULL style draws nothing visible: alpha 0 here and a transparent colour below.
            paint.setAlpha(0);
        }
        // the width is converted by a class resolved by name at runtime
        float strokeWidth;
        try {
            // The weight, as a float, goes to a static read(float) method looked up by reflection,
            // and the result is unboxed as a Float. The class must be present at runtime, or no
            // paint can be built.
            strokeWidth = (Float) Class.forName("o.access$300").getMethod("read", float.class)
                    .invoke(null, (float) lineWeight);
        } catch (Throwable e) {
            // Reflection wraps an exception thrown inside read in InvocationTargetException, so
            // its cause is rethrown unwrapped; a lookup failure that has no cause is rethrown as
            // it is.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(lineStyle == LineStyle.NULL ? Color.TRANSPARENT : strokeColor);
        return paint;
    }

    /**
     * Maps an integer style code: 1 is dashed, 5 is invisible, and any other value is solid.
     * pathEffect is left alone, so a GP TMZ pattern still wins for a dashed line. A later setCode
     * undoes all of this.
     */
    protected void setStyle(int lineStyle, int lineWeight, int color) {
        if (lineStyle == 1) {
            this.lineStyle = LineStyle.DASH;
        } else if (lineStyle == 5) {
            this.lineStyle = LineStyle.NULL;
        } else {
            this.lineStyle = LineStyle.SOLID;
        }

        this.lineWeight = lineWeight;
        strokeColor = color;
        dashed = false;
    }

    /**
     * Returns null when the fill colour is transparent, as applyStyle sets for classes P, E, F,
     * GP, W, TMZ, RMZ and for C with a FIR or FIS code. Callers must skip the fill in that case.
     */
    protected Paint createFillPaint() {
        if (fillColor == Color.TRANSPARENT)
            return null;

        Paint paint = newBasePaint();

        // Unfilled classes such as R, Q, C, D and G draw the fill colour as an outline stroke
        // rather than covering the area.
        if (filled)
            paint.setStyle(Paint.Style.FILL);
        else
            paint.setStyle(Paint.Style.STROKE);

        paint.setColor(fillColor);
        return paint;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    /**
     * The outline uses the stroke colour at a fixed width of 1.5 with fill and stroke, ignoring
     * line style and weight.
     */
    protected Paint createOutlinePaint() {
        Paint paint = newBasePaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.5F);
        paint.setColor(strokeColor);
        return paint;
    }

    private Paint newBasePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setTextAlign(Paint.Align.CENTER);
        // the text size is converted by a class resolved by name at runtime
        float textSize;
        try {
            // Same reflective conversion as for the stroke width, applied to 12.
            textSize = (Float) Class.forName("o.access$300").getMethod("read", float.class)
                    .invoke(null, 12.0F);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        paint.setTextSize(textSize);
        return paint;
    }

    protected boolean isFilled() {
        return filled;
    }

    protected PointMarker getMarker() {
        return marker;
    }

    /**
     * Rejects a zero distance or an invalid start point; success sets mode 1.
     */
    protected boolean addDistanceSegment(TrackPoint start, double distance){
        if (!GeoMath.isValid(start) || distance == 0)
            return false;

        segments.add(new DistanceSegment(start, distance));
        mode = 1;
        return true;
    }

    public boolean addPointSegment(TrackPoint point) {
        if (!GeoMath.isValid(point))
            return false;

        segments.add(new PointSegment(point));
        mode = 2;
        return true;
    }

    /**
     * Rejects an invalid origin, a zero radius, or equal start and end angles, which would give a
     * zero sweep; success sets mode 2.
     */
    protected boolean addArcAngles(TrackPoint origin, float radius, float startAngle, float endAngle, boolean clockwise) {
        if (!GeoMath.isValid(origin) || radius == 0 || startAngle == endAngle)
            return false;

        segments.add(new ArcSegment(origin, radius, startAngle, endAngle, clockwise));
        mode = 2;
        return true;
    }

    protected boolean addArc(TrackPoint center, TrackPoint start, TrackPoint end, boolean clockwise) {
        if (!GeoMath.isValid(center) || !GeoMath.isValid(start) || !GeoMath.isValid(end))
            return false;

        segments.add(new ArcSegment(center, start, end, clockwise));
        mode = 2;
        return true;
    }

    /**
     * Adds the point through addPointSegment, which sets mode 2, then overrides it with 3; either
     * way the segment stored is a point segment.
     */
    protected boolean addCenterPoint(TrackPoint point) {
        if (!GeoMath.isValid(point))
            return false;

        addPointSegment(point);
        mode = 3;
        return true;
    }

    /**
     * Depends on mode, not on the list, so it turns true after the first successful add of any
     * segment kind; addVertex does not affect it.
     */
    protected boolean hasSegments() {
        return mode != -1;
    }

    /**
     * The label is rebuilt only when the code is non-empty: fromText "A" and toText "B" give "A to
     * B", fromText alone gives "A to ", and neither gives an empty label. With an empty code the
     * current label stays.
     */
    public void buildLabel() {
        if (code != null && code.length() != 0) {
            setLabel("");
            if (fromText != null && fromText.length() > 0) {
                label += fromText + " to ";
            }
            if (toText != null && toText.length() > 0)
                label += toText;
        }
        hasSegments();
    }

    protected int getMode() {
        return mode;
    }

    protected List<Segment> getSegments() {
        return segments;
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked exceptions pass without a
     * throws clause. The RuntimeException return type only lets callers write throw rethrow(...),
     * so the compiler sees that the branch ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Inner class, so each segment belongs to its enclosing AirSegment.
     */
    protected abstract class Segment {
        private int index;

        protected int getIndex() {
            return index;
        }

        /**
         * Records where this segment's point starts in the shared list before appending it, so
         * toPath can find its screen coordinates at xs[index] and ys[index]. build must run in
         * segment order, on the same list that was projected into xs and ys.
         */
        protected void build(List<TrackPoint> points) {
            index = points.size();
            appendPoints(points);
        }

        protected abstract void appendPoints(List<TrackPoint> points);

        /**
         * The default leaves the path unchanged, so a DistanceSegment adds nothing to the drawn
         * outline.
         */
        protected Path toPath(Path path, double[] xs, double[] ys) {
            return path;
        }
    }

    class PointSegment extends Segment {
        private final TrackPoint point;

        public PointSegment(TrackPoint point) {
            this.point = point;
        }

        @Override
        protected void appendPoints(List<TrackPoint> points) {
            points.add(point);
        }

        @Override
        protected Path toPath(Path path, double[] xs, double[] ys) {
            float _x = (float) xs[getIndex()];
            float _y = (float) ys[getIndex()];

            // The first segment starts the path with moveTo; later points join it with a straight
            // line from the current point.
            if (path == null) {
                path = new Path();
                path.moveTo(_x, _y);
            } else {
                path.lineTo(_x, _y);
            }

            return path;
        }
    }

    /**
     * Holds a start point and a distance, kept for getDistance; it adds its point to the list but
     * draws nothing itself.
     */
    protected class DistanceSegment extends Segment {
        private final TrackPoint point;
        private final double distance;

        public DistanceSegment(TrackPoint point, double distance) {
            this.point = point;
            this.distance = distance;
        }

        @Override
        protected void appendPoints(List<TrackPoint> points) {
            points.add(point);
        }

        protected double getDistance() {
            return distance;
        }
    }

    class ArcSegment extends Segment {
        private float radius;
        private TrackPoint point;
        private float startAngle;
        private float sweep;

        /**
         * Turns the centre-to-start and centre-to-end bearings into arcTo angles. Each is brought
         * into 0 to 360 and shifted by 90 degrees, so a bearing of 0 becomes -90, the top of the
         * oval in arcTo's frame, which measures angles clockwise from the positive x-axis. The
         * radius is the mean of the two distances: 900 and 1100 give 1000.
         */
        public ArcSegment(TrackPoint center, TrackPoint start, TrackPoint end, boolean clockwise){
            setup(center,
                    normalizeAngle(center.bearingTo(start)) - 90,
                    normalizeAngle(center.bearingTo(end)) - 90,
                    (float) ((GeoMath.distance(center, start) + GeoMath.distance(center, end)) / 2),
                    clockwise);
        }

        public ArcSegment(TrackPoint origin, float radius, float startAngle, float endAngle, boolean clockwise) {
            setup(origin, startAngle, endAngle, radius, clockwise);
        }

        /**
         * Clockwise sweeps are made positive and counter-clockwise ones negative, matching arcTo's
         * direction. Start 350 and end 10 clockwise give normalize(-340) = 20. Start 10 and end
         * 350 counter-clockwise give 340 - 360 = -20.
         */
        private void setup(TrackPoint origin, float startAngle, float endAngle, float radius, boolean clockwise) {
            this.point = origin;
            this.startAngle = startAngle;
            if (clockwise) {
                sweep = normalizeAngle(endAngle - startAngle);
            } else {
                sweep = endAngle - startAngle;
                if (sweep > 0) sweep -= 360;
            }
            this.radius = radius;
        }

        @Override
        protected void appendPoints(List<TrackPoint> points) {
            points.add(point);
        }

        @Override
        protected Path toPath(Path path, double[] xs, double[] ys) {
            if (path == null)
                path = new Path();

            float _x = (float) xs[getIndex()];
            float _y = (float) ys[getIndex()];

            // The stored radius is scaled by screen density before the bounding square is built
            // around the projected centre.
            float scaledRadius = radius * ScreenMetrics.INSTANCE.density();
            // On a non-empty path, arcTo first draws a line from the current point to the start of
            // the arc, so the arc joins the previous segment; on an empty path it just moves
            // there.
            path.arcTo(new RectF(_x - scaledRadius,
                    _y - scaledRadius,
                    _x + scaledRadius,
                    _y + scaledRadius),
                    startAngle,
                    sweep);

            return path;
        }

        /**
         * Adds or subtracts 360 at most once, so only angles from -360 up to 720 end up in 0 to
         * 360; 360 itself is kept as it is.
         */
        private float normalizeAngle(float angle){
            if (angle > 360)
                angle -= 360;
            if (angle < 0)
                angle += 360;

            return angle;
        }
    }
}
