/*
 * Draws one MapShape on the map canvas as circles, a closed polygon (type 2) or an open polyline
 * (type 3), with its label and description text, and reports pointer hits on it. prepare must run
 * first: it collects the part and label locations, projects them into xCoords and yCoords, and for
 * types 2 and 3 builds the Path that draw, offset and updateHighlight use. collectHits recomputes
 * the highlighted state from the query region, and that state drives the label and highlight paint
 * styling applied in applyTextStyle.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class RouteLayer extends MapItemLayer {
    private static final float NORMAL_TEXT_SIZE = access$300.read(12.0f);
    private static final float SELECTED_TEXT_SIZE = access$300.read(16.0f);
    private final int index;
    private final int normalAlpha;
    private final Paint labelPaint;
    private final Paint highlightPaint;
    private final int highlightAlpha;
    private final Paint strokePaint;
    private final List<Location2> points;
    /**
     * Index in points, and in the projected coordinate arrays, where label locations begin. With 5
     * part locations and 2 label locations it is 5, and the labels sit at 5 and 6.
     */
    private int pointsOffset;
    private final MapShape source;
    private Path path;
    private float pathLength;
    private boolean highlighted;

    /**
     * Creates a new route renderable.
     *
     * @param index  index of item
     * @param source the item
     */
    public RouteLayer(int index, MapShape source) {
        this.index = index;
        this.source = source;
        this.highlighted = false;

        // These paints come from the source, and this layer changes their alpha, text size,
        // typeface, color and stroke width in later calls.
        this.strokePaint = source.getStrokePaint();

        this.highlightPaint = source.getHighlightPaint();
        this.labelPaint = source.getLabelPaint();

        // Alpha given to highlightPaint when not highlighted (70) and when highlighted (90).
        this.normalAlpha = 70;
        this.highlightAlpha = 90;

        this.points = new ArrayList<>();
    }

    protected int getIndex() {
        return this.index;
    }

    public boolean isModeOne() {
        return this.source.getType() == 1;
    }

    public boolean isNotModeOne() {
        return this.source.getType() != 1;
    }

    /**
     * Includes every location from the last prepare, label locations as well as part locations.
     */
    public void extendBounds(BoundingBox bbox) {
        for (Location2 location : this.points) {
            bbox.include(location.getX(), location.getY());
        }
    }

    @Override
    protected boolean prepare(){
        // Resets all derived state so a repeated prepare rebuilds everything instead of appending
        // to it. The first appendTo call below then receives a null path.
        this.points.clear();
        this.path = null;
        this.pathLength = 0.0f;
        List<MapShape.Part> actions = this.source.getParts();
        int actionCount = actions.size();
        for (int i = 0; i < actionCount; i++) {
            actions.get(i).collectLocations(this.points);
        }
        // Part locations come first and label locations after this offset, so draw can find the
        // labels' projected coordinates.
        this.pointsOffset = this.points.size();
        this.points.addAll(this.source.getLabelLocations());
        applyTextStyle();

        project(this.points);
        updateBounds();

        // An empty projection leaves nothing to draw, so the layer reports itself as not ready.
        if (xCoords == null || xCoords.length == 0) {
            return false;
        }
        // Type 1 builds no path, so draw only paints its circle parts and their labels.
        switch (this.source.getType()) {
            case 1:
                return true;
            case 2:
            case 3:
                if ((this.points.size() <= 0 || getBounds() == null)) {
                    return false;
                }
                int actionCount1 = actions.size();
                // Each part receives the path built so far and returns the one to continue with,
                // using the projected coordinates.
                for (int i2 = 0; i2 < actionCount1; i2++) {
                    Path path = this.path;
                    MapShape.Part placedAction = actions.get(i2);
                    this.path = placedAction.appendTo(path, xCoords, yCoords);
                }
                // Only type 2 is closed into a polygon; type 3 stays an open line.
                if (source.getType() == 2) {
                    this.path.close();
                }
                // Writes the exact bounds of the path into the RectF returned by getBounds.
                this.path.computeBounds(getBounds(), true);
                PathMeasure pathMeasure = new PathMeasure(this.path, false);
                while (pathMeasure.nextContour()) {
                    this.pathLength += pathMeasure.getLength();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void draw(Canvas canvas, int alpha, int interval) {
        List<MapShape.Part> actions = this.source.getParts();
        int actionCount = actions.size();
        int i = 0;
        // Circle parts are drawn for every shape type. The radius follows the viewport scale, the
        // highlight paint goes under the stroke, and labels are offset by the diameter: radius 20
        // gives offset 40, so drawLabels places the label 10 below the centre.
        for (int i2 = 0; i2 < actionCount; i2++) {
            MapShape.Part placedAction = actions.get(i2);
            if (placedAction instanceof MapShape.Circle) {
                MapShape.Circle placedMarker = (MapShape.Circle) placedAction;
                float radius = (float) (placedMarker.getRadius() * getMap().getViewport().getScale());
                float cx = (float) xCoords[placedMarker.getCenterIndex()];
                float cy = (float) yCoords[placedMarker.getCenterIndex()];
                if (this.highlightPaint != null) {
                    canvas.drawCircle(cx, cy, radius, this.highlightPaint);
                }
                canvas.drawCircle(cx, cy, radius, this.strokePaint);
                drawLabels(canvas, cx, cy, radius * 2.0f);
            }
        }
        // With no path, which means type 1 or a prepare that stopped early, the label drawing
        // below is skipped as well.
        if (this.path == null) {
            return;
        }
        if (this.source.getType() == 2) {
            if (this.highlightPaint != null) {
                if (this.source.isSolidFill()) {
                    canvas.drawPath(this.path, this.highlightPaint);
                } else {
                    canvas.save();
                    canvas.clipPath(this.path);
                    this.highlightPaint.setStrokeWidth(2000.0f * getMap().getViewport().getScale());
                    canvas.drawPath(this.path, this.highlightPaint);
                    canvas.restore();
                }
            }
            canvas.drawPath(this.path, this.strokePaint);
        }
        if (this.source.getType() == 3) {
            if (this.highlightPaint != null) {
                // The stroke takes the highlight color, and its width is the source width times
                // the scale, truncated: width 10 at scale 0.35 gives 3.
                this.strokePaint.setColor(this.highlightPaint.getColor());
            }
            this.strokePaint.setStrokeWidth((float) ((int) (((float) this.source.getStrokeWidth()) * getMap().getViewport().getScale())));
            canvas.drawPath(this.path, this.strokePaint);
        }
        // Labels go at each projected label location, or once at the centre of the bounds, offset
        // by their height.
        if (this.source.getLabelLocations().size() > 0) {
            int actionCount2 = this.source.getLabelLocations().size();
            while (i < actionCount2) {
                drawLabels(canvas, (float) xCoords[this.pointsOffset + i], (float) yCoords[this.pointsOffset + i], 0.0f);
                i++;
            }
            return;
        }
        RectF bounds = getBounds();
        if (bounds != null) {
            drawLabels(canvas, bounds.centerX(), bounds.centerY(), bounds.bottom - bounds.top);
        }
    }

    @Override
    protected void drawOverlay(Canvas canvas, ViewportTransform clipBounds) {
    }

    @Override
    protected void collectHits(List<FeatureQuery.Hit> result, RectF region, MapItemLayer.Filter allow) {
        // The highlight is refreshed first, so a hit is added only when the region centre lies on
        // the shape and the shape carries a payload.
        updateHighlight(region);
        if (this.highlighted && this.source.getPayload() != null) {
            int renderableIndex = getLayerIndex();
            MapShape shape = this.source;
            result.add(new FeatureQuery.Hit(renderableIndex, shape.getPayload(), this));
        }
    }

    @Override
    protected void offset(float dx, float dy, boolean xOnly) {
        // The cached path moves with the coordinates, so both stay aligned without running prepare
        // again.
        offsetCoords(dx, dy);
        if (this.path != null) {
            this.path.offset(dx, dy);
        }
    }

    private void updateHighlight(RectF region) {

        boolean highlight = false;
        if (this.path != null) {
            Region pathRegion = new Region();
            // Turns the path into a Region clipped to the rectangle from 0,0 to
            // access$300.RemoteActionCompatParcelizer, access$300.IconCompatParcelizer, then tests
            // the region centre truncated to ints.
            pathRegion.setPath(this.path, new Region(0, 0, access$300.RemoteActionCompatParcelizer, access$300.IconCompatParcelizer));
            highlight = pathRegion.contains((int) region.centerX(), (int) region.centerY());
        } else {
            List<MapShape.Part> actions = this.source.getParts();
            int actionCount = actions.size();
            for (int i = 0; i < actionCount; i++) {
                MapShape.Part placedAction = actions.get(i);
                if (placedAction instanceof MapShape.Circle) {
                    MapShape.Circle placedMarker = (MapShape.Circle) placedAction;
                    float radius = (float) (placedMarker.getRadius() * getMap().getViewport().getScale());
                    float cx = (float) xCoords[placedMarker.getCenterIndex()];
                    float cy = (float) yCoords[placedMarker.getCenterIndex()];
                    // Compares squared distances, so no square root is needed. Centre (13,14)
                    // against a circle at (10,10) with radius 6 gives 9+16=25<36, a hit. Any one
                    // matching circle is enough.
                    highlight = highlight || ((region.centerX() - cx) * (region.centerX() - cx)) + ((region.centerY() - cy) * (region.centerY() - cy)) < radius * radius;
                }
            }
        }
        // The text and alpha are restyled only when the highlighted state changes.
        if (highlight != this.highlighted) {
            this.highlighted = highlight;
            applyTextStyle();
        }
    }

    private void applyTextStyle() {
        // Highlighted labels use the larger bold text and MapStyles.Highlight, plus the highlight
        // alpha. Otherwise the label returns to normal size and the default typeface, and the
        // highlight paint gets the normal alpha.
        if (this.highlighted) {
            this.labelPaint.setTextSize(SELECTED_TEXT_SIZE);
            this.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            MapStyles.Highlight.apply(this.labelPaint);
            if (this.highlightPaint != null) {
                this.highlightPaint.setAlpha(this.highlightAlpha);
            }
            return;
        }
        this.labelPaint.setTextSize(NORMAL_TEXT_SIZE);
        this.labelPaint.setTypeface(Typeface.DEFAULT);
        if (this.highlightPaint != null) {
            this.highlightPaint.setAlpha(this.normalAlpha);
        }
    }

    private void drawLabels(Canvas canvas, float x, float y, float offset) {
        // No text is drawn below a viewport scale of 0.004.
        if (getMap().getViewport().getScale() < 0.004f) {
            return;
        }
        float labelX = x;
        // The label moves down by a quarter of the offset. The description goes 1.25 text sizes
        // below it, so 20 px at size 16. Empty strings are not drawn.
        float labelY = y + (offset / 4.0f);
        String label = this.source.getLabel();
        if (label.length() > 0) {
            canvas.drawText(label, labelX, labelY, this.labelPaint);
        }
        String description = this.source.getDescription();
        if (description.length() > 0) {
            canvas.drawText(description, labelX, labelY + (this.labelPaint.getTextSize() * 1.25f), this.labelPaint);
        }
    }
}
