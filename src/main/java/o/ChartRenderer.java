/*
 * Renders one or more data series against a shared x-axis series onto an Android Canvas, as lines
 * with an optional filled area, plus ticks, grid, titles, markers, a highlight point and selection
 * points. draw guards drawChart, and drawChart first calls layout, which writes the plot edges,
 * the per-series bounds and the pixels-per-unit scales into fields. Every later drawing helper
 * reads those fields, so layout must run before them on each draw. Series index 1 is paired with
 * the right data and every other index with the left data. The per-series extrema map and plotRect
 * outlive a draw and are read afterwards by getExtrema, toScreen and toDataPoint.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.Logger4;
import o.chart.ChartSettings;

/**
 * Each layout call overwrites the geometry fields, so the helpers, getExtrema and toDataPoint see
 * the values from the most recent draw.
 */
public class ChartRenderer
{
    static {
        // PAD is the margin of about 10 dp by which clipLine lets segments reach past the canvas
        // edges; it is computed once, when the class is initialised.
        PAD = (int)dpToPx(10.0f);
    }
    
    private static final int PAD;
    /**
     * The four edge fields hold the plot rectangle in canvas pixels, after padding and axis space
     * are removed; layout sets them.
     */
    private int bottom;
    private final Path path;
    /**
     * The min and max arrays hold each series' effective axis bounds, meaning the configured
     * bounds widened to the data unless fixed.
     */
    private float[] maxXs;
    private float[] minXs;
    private float[] maxYs;
    private float[] minYs;
    private int left;
    private final int labelOffset;
    private int right;
    /**
     * slopeA holds pixels per x unit and slopeB pixels per y unit for each series; either stays 0
     * when that series' range is zero.
     */
    private float[] slopeA;
    private float[] slopeB;
    private int top;
    private final TrackChart track;
    private final ChartSettings settings;
    /**
     * Number of series to draw, taken from the track's selection state in layout.
     */
    private int seriesCount;
    /**
     * Per-series array of {minX, maxX, minY, maxY}; the arrays are created once per index and
     * reused, and only non-fixed bounds are written into them.
     */
    private final Map<Integer, float[]> extremaByIndex;
    /**
     * labelPaint and haloPaint draw each selection label twice, halo first and then label on top,
     * so the text stays readable over the chart.
     */
    private final Paint labelPaint;
    private final Paint textPaint;
    private final Paint haloPaint;
    /**
     * Allocated on the first layout and then reset in place on later ones.
     */
    private Rect plotRect;
    
    ChartRenderer(final TrackChart track, final ChartSettings settings) {
        this.track = track;
        this.settings = settings;
        (this.textPaint = new Paint(1)).setColor(-16777216);
        this.textPaint.setTextSize(dpToPx(12.0f));
        this.textPaint.setStrokeWidth(dpToPx(1.0f));
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        (this.labelPaint = new Paint()).setTextSize(dpToPx(14.0f));
        // The halo paint copies labelPaint before the outline is applied, so both share the 14 dp
        // text size.
        this.haloPaint = new Paint(this.labelPaint);
        TextPaints.INSTANCE.applyOutline(this.labelPaint, this.haloPaint, ThemeColors.INSTANCE.getTextColor(), ThemeColors.INSTANCE.getOutlineColor());
        this.extremaByIndex = new HashMap<Integer, float[]>();
        // labelOffset is 2 dp, the length of the y-axis tick marks and the base gap for y labels.
        this.labelOffset = (int)dpToPx(2.0f);
        this.path = new Path();
    }
    
    /**
     * Converts a size in dp to pixels; the converter is resolved by reflection.
     */
    private static float dpToPx(final float dp) {
        try {
            // The lookup and invocation happen again on every call; there is no caching.
            return (Float)Class.forName("o.access$300").getMethod("read", float.class).invoke(null, dp);
        }
        catch (Throwable t) {
            // Reflection wraps the target's exception in an InvocationTargetException, so the
            // cause is rethrown unchecked to surface the real error.
            final Throwable cause = t.getCause();
            throw sneakyThrow(cause != null ? cause : t);
        }
    }
    
    /**
     * Computes the plot rectangle and per-series scales. Example: x 0, width 500, padding {20, 10,
     * 20, 30}, axis text 12 and axis title 14 with labels on and only left data gives axisSpace
     * 29, left 49, right 480 and bottom height minus 59.
     */
    private void layout(final int x, final int y, final int width, final int height) {
        final int[] padding = this.settings.getPadding();
        this.left = x + padding[0];
        // The top edge gets an extra 8 dp below the top padding.
        this.top = (int)(y + padding[1] + dpToPx(8.0f));
        this.right = x + width - padding[2];
        this.bottom = y + height - padding[3];
        this.seriesCount = this.track.getSelectionState();
        // Room for one row of tick labels (1.25 times the axis text size) plus the axis title.
        // This is reserved on each side that has data, and always at the bottom.
        final int axisSpace = (int)(this.settings.getAxisTextSize() * 1.25f + this.settings.getAxisTitleTextSize());
        if (this.settings.isShowAxisLabels()) {
            if (this.track.getLeftData() != null) {
                this.left += axisSpace;
            }
            if (this.track.getRightData() != null) {
                this.right -= axisSpace;
            }
            this.bottom -= axisSpace;
        }
        if (this.plotRect == null) {
            this.plotRect = new Rect();
        }
        this.plotRect.set(this.left, this.top, this.right, this.bottom);
        this.minXs = new float[this.seriesCount];
        this.maxXs = new float[this.seriesCount];
        this.minYs = new float[this.seriesCount];
        this.maxYs = new float[this.seriesCount];
        // Fixed flags are copied before the bounds are widened, because a fixed bound must keep
        // its configured value.
        final boolean[] fixedMinX = new boolean[this.seriesCount];
        final boolean[] fixedMaxX = new boolean[this.seriesCount];
        final boolean[] fixedMinY = new boolean[this.seriesCount];
        final boolean[] fixedMaxY = new boolean[this.seriesCount];
        for (int i = 0; i < this.seriesCount; ++i) {
            this.minXs[i] = this.settings.getMinX(i);
            this.maxXs[i] = this.settings.getMaxX(i);
            this.minYs[i] = this.settings.getMinY(i);
            this.maxYs[i] = this.settings.getMaxY(i);
            fixedMinX[i] = this.settings.isFixedMinX(i);
            fixedMaxX[i] = this.settings.isFixedMaxX(i);
            fixedMinY[i] = this.settings.isFixedMinY(i);
            fixedMaxY[i] = this.settings.isFixedMaxY(i);
            // Entries are only ever added, so an index keeps its array across layouts even if the
            // series count shrinks.
            if (this.extremaByIndex.get(i) == null) {
                this.extremaByIndex.put(i, new float[4]);
            }
        }
        this.slopeA = new float[this.seriesCount];
        this.slopeB = new float[this.seriesCount];
        for (int j = 0; j < this.seriesCount; ++j) {
            // All series share the axis data for x; only the y source changes with the index.
            final ChartData xs = this.track.getAxisData();
            final ChartData ys = (j == 1) ? this.track.getRightData() : this.track.getLeftData();
            // Unless a bound is fixed, it only widens to include the data, and the configured
            // value acts as a floor or ceiling. With minY 0 in the settings and a data minimum of
            // 5, minYs stays 0.
            if (!fixedMinX[j]) {
                this.minXs[j] = Math.min(this.minXs[j], xs.getMin());
                this.extremaByIndex.get(j)[0] = this.minXs[j];
            }
            if (!fixedMaxX[j]) {
                this.maxXs[j] = Math.max(this.maxXs[j], xs.getMax());
                this.extremaByIndex.get(j)[1] = this.maxXs[j];
            }
            if (!fixedMinY[j]) {
                this.minYs[j] = Math.min(this.minYs[j], ys.getMin());
                this.extremaByIndex.get(j)[2] = this.minYs[j];
            }
            if (!fixedMaxY[j]) {
                this.maxYs[j] = Math.max(this.maxYs[j], ys.getMax());
                this.extremaByIndex.get(j)[3] = this.maxYs[j];
            }
        }
        // Example: plot width 400 px and x range 10..210 give slopeA 2, so the value 60 maps to
        // left plus 100. A zero range leaves the slope at 0 and puts every point on the left or
        // bottom edge.
        for (int k = 0; k < this.seriesCount; ++k) {
            final float rangeX = this.maxXs[k] - this.minXs[k];
            if (rangeX != 0.0f) {
                this.slopeA[k] = (this.right - this.left) / rangeX;
            }
            final float rangeY = this.maxYs[k] - this.minYs[k];
            if (rangeY != 0.0f) {
                this.slopeB[k] = (this.bottom - this.top) / rangeY;
            }
        }
    }
    
    /**
     * Any Exception from drawing is logged together with the arguments and swallowed, so a failed
     * chart leaves whatever was already drawn. Errors still propagate.
     */
    public void draw(final Canvas canvas, final int x, final int y, final int width, final int height, final Paint paint) {
        try {
            this.drawChart(canvas, x, y, width, height, paint);
        }
        catch (Exception ex) {
            Logger4.e(ex, "ChartRenderer", "draw(" + canvas + ", " + x + ", " + y + ", " + width + ", " + height + ", " + paint + ")");
        }
    }
    
    private void drawChart(final Canvas canvas, final int x, final int y, final int width, final int height, final Paint paint) {
        paint.setAntiAlias(this.settings.isAntiAlias());
        paint.setTextAlign(Paint.Align.CENTER);
        // With no series it only writes the no-data message, centred horizontally, and skips
        // layout entirely.
        if (this.track.getSelectionState() == 0) {
            paint.setColor(this.settings.getTextColor());
            paint.setTextSize(this.settings.getTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            this.drawRotatedText(canvas, ResourceUtils.getString(com.dradenia.locus.core.R.string.no_data_for_chart), x + width / 2.0f, height / 2.0f, paint, 0.0f);
            return;
        }
        // layout must come before everything below, because all positions come from the fields it
        // sets.
        this.layout(x, y, width, height);
        this.fillRect(canvas, x, y, width, height, paint, this.settings.getBackgroundColor());
        // The typeface is rebuilt only when its toString no longer matches the configured family
        // or its style differs, to avoid creating one on every frame.
        if (paint.getTypeface() == null || !paint.getTypeface().toString().equals(this.settings.getFontFamily()) || paint.getTypeface().getStyle() != this.settings.getFontStyle()) {
            paint.setTypeface(Typeface.create(this.settings.getFontFamily(), this.settings.getFontStyle()));
        }
        // The buffer holds alternating x and y pixel coordinates for the current unbroken run of
        // valid points.
        final FloatArrayList points = new FloatArrayList();
        int i = 0;
        boolean anySeriesDrawn = false;
        while (i < this.seriesCount) {
            final ChartData xs = this.track.getAxisData();
            final ChartData ys = (i == 1) ? this.track.getRightData() : this.track.getLeftData();
            final SeriesStyle style = this.settings.getSeriesStyle(i);
            points.clear();
            // The baseline is the bottom edge, or the pixel row of data value 0 when minYs is
            // negative. With bottom 400, slope 2 and minYs -50, the fill closes at 300.
            final float baseline = Math.min(this.bottom, this.bottom + this.slopeB[i] * this.minYs[i]);
            // Only data indices from the one at minX to the one nearest maxX are visited; a
            // negative start index is clamped to 0.
            final int firstIndex = Math.max(0, this.track.indexOf(this.minXs[i]));
            final int lastIndex = this.track.nearestIndex(this.maxXs[i]);
            int startIndex = -1;
            for (int j = firstIndex; j <= lastIndex; ++j) {
                final float valueX = xs.get(j);
                final float valueY = ys.get(j);
                // startIndex is the data index of the first buffered point. Because an invalid
                // value flushes the buffer, each run covers consecutive indices from startIndex,
                // which drawValueLabels relies on to find the y values.
                if (points.size() == 0) {
                    startIndex = j;
                }
                if (!this.isInvalid(valueY)) {
                    // Example: left 50, slopeA 2, minX 10 and value 30 give x 90; bottom 400,
                    // slopeB 2, minY 0 and value 50 give y 300. The y axis points up, so the value
                    // is subtracted from bottom.
                    points.add(this.left + this.slopeA[i] * (valueX - this.minXs[i]));
                    points.add(this.bottom - this.slopeB[i] * (valueY - this.minYs[i]));
                }
                else if (this.showGaps()) {
                    points.add(this.left + this.slopeA[i] * (valueX - this.minXs[i]));
                    points.add(this.bottom - this.slopeB[i] * -this.minYs[i]);
                }
                else if (points.size() > 0) {
                    this.drawSegment(xs, ys, canvas, paint, points, style, baseline, i, startIndex);
                    points.clear();
                }
            }
            // Draws the last run, which no invalid value closed.
            if (points.size() > 0) {
                this.drawSegment(xs, ys, canvas, paint, points, style, baseline, i, startIndex);
            }
            // This is set on every pass of the loop, so it is true whenever seriesCount is
            // positive.
            anySeriesDrawn = true;
            ++i;
        }
        // Markers are placed with series 0's bounds and scales.
        this.drawMarkers(this.settings.getMarkers(), canvas, paint, this.minXs[0], this.maxXs[0], this.minYs[0], this.slopeA[0], this.slopeB[0]);
        this.textPaint.setStyle(Paint.Style.FILL);
        // A highlight position of 0 means no highlight; otherwise a smaller circle is drawn over a
        // larger one in a second colour, leaving a 1 dp ring.
        if (this.settings.getHighlightPosition() != 0.0f) {
            final PointF highlight = this.toScreen(this.settings.getHighlightPosition(), this.minXs[0], this.minYs[0], this.slopeA[0], this.slopeB[0]);
            if (highlight != null) {
                this.textPaint.setColor(-16711936);
                canvas.drawCircle(highlight.x, highlight.y, dpToPx(8.0f), this.textPaint);
                this.textPaint.setColor(-16777216);
                canvas.drawCircle(highlight.x, highlight.y, dpToPx(7.0f), this.textPaint);
            }
        }
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // For each series, the selection start is drawn with the accent-coloured label and the
        // selection end with the normal text colour.
        for (int k = 0; k < this.seriesCount; ++k) {
            this.track.getAxisData();
            if (k == 1) {
                this.track.getRightData();
            }
            else {
                this.track.getLeftData();
            }
            this.labelPaint.setColor(ThemeColors.INSTANCE.getAccentColor());
            this.drawSeriesPoint(this.settings.getSelectionStart(k), k, canvas, this.textPaint);
            this.labelPaint.setColor(ThemeColors.INSTANCE.getTextColor());
            this.drawSeriesPoint(this.settings.getSelectionEnd(k), k, canvas, this.textPaint);
        }
        // The frame bands are painted after the series, so the parts of lines that clipLine lets
        // extend past the plot are covered. They come before the labels, so the labels in the
        // margins stay visible.
        this.fillRect(canvas, x, this.bottom, width, height - this.bottom, paint, this.settings.getFrameColor());
        this.fillRect(canvas, x, y, width, this.settings.getPadding()[1], paint, this.settings.getFrameColor());
        this.fillRect(canvas, x, y, this.left - x, height - y, paint, this.settings.getFrameColor());
        this.fillRect(canvas, this.right, y, width - this.right, height - y, paint, this.settings.getFrameColor());
        // Axis labels need both the setting and at least one series.
        final boolean showAxisLabels = this.settings.isShowAxisLabels() && anySeriesDrawn;
        final boolean showHorizontalGrid = this.settings.isShowHorizontalGrid();
        final boolean hasTitle = this.settings.getTitle().length() > 0;
        if (showAxisLabels || showHorizontalGrid || hasTitle) {
            // x ticks come from series 0's bounds, and NaN entries are dropped before drawing.
            FloatArrayList ticksX = AxisTicks.ticks(this.minXs[0], this.maxXs[0], this.settings.getXTickCount(), true);
            ticksX = this.removeNaNs(ticksX);
            int labelsLeft = this.left;
            if (showAxisLabels) {
                paint.setColor(this.settings.getAxisLabelColor());
                paint.setTextSize(this.settings.getAxisTextSize());
                paint.setTextAlign(this.settings.getXLabelAlign());
                if (this.settings.getXLabelAlign() == Paint.Align.LEFT) {
                    // Left-aligned x labels are nudged right by a quarter of the text size. The
                    // tick marks and vertical grid lines move with them, because they share
                    // labelsLeft.
                    labelsLeft = (int)(labelsLeft + this.settings.getAxisTextSize() / 4.0f);
                }
            }
            // Draws the x tick marks and labels, and the vertical grid lines if enabled.
            this.drawPointLabels(ticksX, canvas, paint, labelsLeft, this.minXs[0], this.maxXs[0], this.minYs[0], this.slopeA[0], this.slopeB[0]);
            // Each series gets its own y ticks, scaled with its own slope and minimum.
            this.drawSeriesLabels(this.buildSeries(this.minYs, this.maxYs, this.slopeB, this.seriesCount), canvas, paint, this.left, this.right, this.bottom, this.slopeB, this.minYs);
            if (showAxisLabels) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setColor(this.settings.getTextColor());
                final float axisTitleSize = this.settings.getAxisTitleTextSize();
                paint.setTextSize(axisTitleSize);
                paint.setTextAlign(Paint.Align.CENTER);
                // The x title's baseline sits below the tick labels, at bottom plus 4/3 of the
                // axis text size plus the title size.
                this.drawRotatedText(canvas, this.settings.getXAxisTitle(), x + width / 2.0f, this.bottom + this.settings.getAxisTextSize() * 4.0f / 3.0f + axisTitleSize, paint, 0.0f);
                for (int l = 0; l < this.seriesCount; ++l) {
                    final Paint.Align axisAlign = this.settings.getYAxisAlign(l);
                    paint.setColor(this.settings.getYAxisColor(l));
                    if (axisAlign == Paint.Align.LEFT) {
                        // The y titles are rotated -90 degrees around their anchor so they read
                        // bottom to top. Subtracting ascent, which is negative, moves the left
                        // title inside the padding, while descent pulls the right one in from the
                        // right edge.
                        this.drawRotatedText(canvas, this.settings.getYAxisTitle(l), x + this.settings.getPadding()[0] - paint.ascent(), y + height * 0.5f, paint, -90.0f);
                    }
                    else {
                        this.drawRotatedText(canvas, this.settings.getYAxisTitle(l), x + width - this.settings.getPadding()[2] - paint.descent(), y + height * 0.5f, paint, -90.0f);
                    }
                }
            }
            if (hasTitle) {
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(this.settings.getTitleTextSize());
                paint.setColor(this.settings.getTitleColor());
                paint.setTextAlign(Paint.Align.CENTER);
                this.drawRotatedText(canvas, this.settings.getTitle(), x + width / 2.0f, y + this.settings.getTitleTextSize(), paint, 0.0f);
            }
            // The typeface is reset to the default, so the check near the top of the next draw
            // will create the configured one again.
            paint.setTypeface(Typeface.DEFAULT);
        }
        if (this.settings.isShowAxes()) {
            paint.setColor(this.settings.getAxesColor());
            canvas.drawLine(this.left, this.bottom, this.right, this.bottom, paint);
            boolean hasRightAxis = false;
            int index = 0;
            // The scan stops at the first series aligned RIGHT; only then is the right-hand axis
            // line drawn.
            while (index < this.seriesCount && !hasRightAxis) {
                hasRightAxis = (this.settings.getYAxisAlign(index) == Paint.Align.RIGHT);
                ++index;
            }
            canvas.drawLine(this.left, this.top, this.left, this.bottom, paint);
            if (hasRightAxis) {
                canvas.drawLine(this.right, this.top, this.right, this.bottom, paint);
            }
        }
    }
    
    /**
     * Maps an x data value to a screen point on the left data's curve, using the bounds and scales
     * passed in. It returns null when interpolateY finds no bracketing pair, and it needs plotRect
     * from an earlier layout.
     */
    private PointF toScreen(final float value, final float minX, final float minY, final float scaleX, final float scaleY) {
        final float interpolatedY = this.interpolateY(value, this.track.getAxisData(), this.track.getLeftData());
        if (interpolatedY != Float.NEGATIVE_INFINITY) {
            return new PointF(this.plotRect.left + scaleX * (value - minX), this.plotRect.bottom - scaleY * (interpolatedY - minY));
        }
        return null;
    }
    
    /**
     * Draws one selection point. A value of 0, infinity, NaN or the largest finite float draws
     * nothing, and neither does a value outside the data. Series 0 also draws a vertical line and
     * a rotated x-value label.
     */
    private void drawSeriesPoint(final float value, final int seriesIndex, final Canvas canvas, final Paint paint) {
        if (this.isInvalid(value) || value == 0.0f) {
            return;
        }
        final ChartData xs = this.track.getAxisData();
        final ChartData ys = (seriesIndex == 1) ? this.track.getRightData() : this.track.getLeftData();
        final float radius = dpToPx(5.0f);
        final float interpolatedY = this.interpolateY(value, xs, ys);
        if (interpolatedY == Float.NEGATIVE_INFINITY) {
            return;
        }
        final SeriesStyle style = this.settings.getSeriesStyle(seriesIndex);
        final float pointX = this.left + this.slopeA[seriesIndex] * (value - this.minXs[seriesIndex]);
        final float pointY = this.bottom - this.slopeB[seriesIndex] * (interpolatedY - this.minYs[seriesIndex]);
        // The half-plot tests decide which side of the dot the label goes on, so it points toward
        // the centre of the plot.
        final boolean rightHalf = pointX > (this.right + this.left) / 2.0;
        final boolean lowerHalf = pointY > (this.bottom + this.top) / 2.0;
        this.labelPaint.setStyle(Paint.Style.FILL);
        if (seriesIndex == 0) {
            canvas.drawLine(pointX, this.top, pointX, this.bottom, this.labelPaint);
            if (style.getFormatter() != null) {
                this.haloPaint.setTextAlign(Paint.Align.LEFT);
                this.labelPaint.setTextAlign(Paint.Align.LEFT);
                final float textY = this.bottom - this.labelPaint.getTextSize();
                // Near the left edge (within 1.5 text sizes) the rotated label goes on one side,
                // near the right edge on the other, and elsewhere the choice follows rightHalf.
                final boolean nearStart = pointX < this.left + this.labelPaint.getTextSize() * 1.5f ? true : pointX > this.right - this.labelPaint.getTextSize() * 1.5f ? false : rightHalf;
                canvas.save();
                // The canvas is rotated about the label's anchor and restored afterwards, so only
                // this text is turned.
                canvas.rotate(-90.0f, pointX, textY);
                canvas.drawText(style.getFormatter().format(value), pointX, nearStart ? (textY + this.labelPaint.getTextSize() * 1.3f) : (textY - this.labelPaint.getTextSize() * 1.3f / 2.0f), this.haloPaint);
                canvas.drawText(style.getFormatter().format(value), pointX, nearStart ? (textY + this.labelPaint.getTextSize() * 1.3f) : (textY - this.labelPaint.getTextSize() * 1.3f / 2.0f), this.labelPaint);
                canvas.restore();
            }
        }
        this.labelPaint.setStyle(Paint.Style.FILL);
        if (style.getFormatter() != null) {
            final String label = style.getFormatter().formatLabel(interpolatedY, false);
            this.haloPaint.setTextAlign(rightHalf ? Paint.Align.RIGHT : Paint.Align.LEFT);
            this.labelPaint.setTextAlign(rightHalf ? Paint.Align.RIGHT : Paint.Align.LEFT);
            // In the right half the label is right-aligned 2 radii left of the dot, otherwise
            // left-aligned 3 radii right. In the lower half it sits 1 radius above the dot,
            // otherwise 3 radii below.
            canvas.drawText(label, rightHalf ? (pointX - 2.0f * radius) : (pointX + 3.0f * radius), lowerHalf ? (pointY - radius) : (pointY + 3.0f * radius), this.haloPaint);
            canvas.drawText(label, rightHalf ? (pointX - 2.0f * radius) : (pointX + 3.0f * radius), lowerHalf ? (pointY - radius) : (pointY + 3.0f * radius), this.labelPaint);
        }
        // The dot is filled with the series line colour, then outlined with labelPaint in the
        // colour chosen by the caller.
        paint.setColor(style.getLineColor());
        canvas.drawCircle(pointX, pointY, radius, paint);
        this.labelPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(pointX, pointY, radius, this.labelPaint);
    }
    
    /**
     * Linearly interpolates the Y value at the given X; returns negative infinity when X is outside the data.
     */
    private float interpolateY(final float value, final ChartData xs, final ChartData ys) {
        // Scans for the first x that is not below the value and interpolates from the previous
        // sample. Example: xs 0, 10, 20, ys 5, 15, 25 and value 12 give 15 + 2/10 × 10 = 17. A
        // value at or before the first x, or past the last, yields negative infinity. The scan
        // assumes x ascends.
        final int count = xs.size();
        float nextX = -1.0f;
        float prevX = -1.0f;
        float prevY = 0.0f;
        float nextY = 0.0f;
        int i = 0;
        while (i < count) {
            final float currentX = xs.get(i);
            if (currentX < value) {
                if (i == count - 1) {
                    return Float.NEGATIVE_INFINITY;
                }
                ++i;
                prevX = currentX;
                continue;
            }
            if (i == 0) {
                return Float.NEGATIVE_INFINITY;
            }
            prevY = ys.get(i - 1);
            nextY = ys.get(i);
            nextX = currentX;
            break;
        }
        return prevY + (value - prevX) / (nextX - prevX) * (nextY - prevY);
    }
    
    /**
     * Builds y ticks per series, keyed by series index. The tick count is the axis height in
     * pixels divided by 50 dp, at least 2 and capped by the maximum tick setting. Example: range
     * 0..100 at slope 3 is 300 px; if 50 dp is 100 px, that gives 3 ticks.
     */
    private LruTileMap<FloatArrayList> buildSeries(final float[] mins, final float[] maxs, final float[] slopes, final int count) {
        final LruTileMap<FloatArrayList> lruTileMap = new LruTileMap<FloatArrayList>();
        for (int i = 0; i < count; ++i) {
            int tickCount = (int)((maxs[i] - mins[i]) * slopes[i] / dpToPx(50.0f));
            if (tickCount < 2) {
                tickCount = 2;
            }
            lruTileMap.put(i, this.removeNaNs(AxisTicks.ticks(mins[i], maxs[i], Math.min(this.settings.getMaxYTickCount(), tickCount), false)));
        }
        return lruTileMap;
    }
    
    private FloatArrayList removeNaNs(final FloatArrayList list) {
        // Walking backwards keeps removals from shifting entries not yet checked. The list passed
        // in is changed and then returned.
        for (int i = list.size() - 1; i >= 0; --i) {
            if (Float.isNaN(list.get(i))) {
                list.removeAt(i);
            }
        }
        return list;
    }
    
    /**
     * Draws the run's line and optional fill first, then its value labels, so the text lies over
     * the line.
     */
    private void drawSegment(final ChartData xs, final ChartData ys, final Canvas canvas, final Paint paint, final FloatArrayList points, final SeriesStyle seriesStyle, final float baseline, final int seriesIndex, final int startIndex) {
        this.strokeSeries(canvas, paint, points.toArray(), seriesStyle, baseline, seriesIndex, startIndex);
        paint.setTextSize(seriesStyle.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        if (seriesStyle.isShowValues()) {
            paint.setTextAlign(seriesStyle.getTextAlign());
            this.drawValueLabels(canvas, xs, ys, seriesStyle, paint, points, seriesIndex, startIndex);
        }
    }
    
    /**
     * The previous stroke width is saved and restored, so the shared paint leaves this method as
     * it came in.
     */
    private void strokeSeries(final Canvas canvas, final Paint paint, final float[] coords, final SeriesStyle seriesStyle, final float baseline, final int seriesIndex, final int startIndex) {
        final int length = coords.length;
        final float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(seriesStyle.getLineWidth());
        if (seriesStyle.isFilled()) {
            paint.setColor(seriesStyle.getFillColor());
            // close the polyline down to the baseline for the filled area
            final float[] area = new float[coords.length + 4];
            System.arraycopy(coords, 0, area, 0, length);
            // The first x is nudged 1 px right, and the polygon is closed down to the baseline.
            // Example: coords [10,50, 20,40] give [11,50, 20,40, 20,baseline, 11,baseline].
            area[0] = coords[0] + 1.0f;
            area[length] = area[length - 2];
            area[length + 1] = baseline;
            area[length + 2] = area[0];
            area[length + 3] = area[length + 1];
            paint.setStyle(Paint.Style.FILL);
            this.drawPolyline(canvas, area, paint, true);
        }
        // The stroke is drawn after the fill, so the line stays on top of the area.
        paint.setColor(seriesStyle.getLineColor());
        paint.setStyle(Paint.Style.STROKE);
        this.drawPolyline(canvas, coords, paint, false);
        paint.setStrokeWidth(strokeWidth);
    }
    
    private void drawValueLabels(final Canvas canvas, final ChartData xs, final ChartData ys, final SeriesStyle seriesStyle, final Paint paint, final FloatArrayList points, final int seriesIndex, final int startIndex) {
        for (int i = 0; i < points.size(); i += 2) {
            // Buffer position i holds point i/2 of the run, so adding startIndex gives its data
            // index. The label is raised above the point by the style's text offset.
            this.drawRotatedText(canvas, this.formatValue(ys.get(i / 2 + startIndex)), points.valueAt(i), points.valueAt(i + 1) - seriesStyle.getTextOffset(), paint, 0.0f);
        }
    }
    
    /**
     * The rotation is undone by rotating back, not by save and restore; the paint is left in FILL
     * style.
     */
    protected void drawRotatedText(final Canvas canvas, final String text, final float x, final float y, final Paint paint, final float angle) {
        if (angle != 0.0f) {
            canvas.rotate(angle, x, y);
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, y, paint);
        if (angle != 0.0f) {
            canvas.rotate(-angle, x, y);
        }
    }
    
    protected String formatValue(final Float value) {
        // Whole numbers print without a decimal: 3.0 gives "3" and 2.5 gives "2.5". Beyond the int
        // range Math.round saturates, so 3e10 fails the test and prints "3.0E10". A null argument
        // throws NullPointerException when unboxed.
        if (value == Math.round(value)) {
            return "" + Math.round(value);
        }
        return "" + value;
    }
    
    private void drawPointLabels(final FloatArrayList ticks, final Canvas canvas, final Paint paint, final int labelsLeft, final float minX, final float maxX, final float minY, final float scaleX, final float scaleY) {
        final boolean showVerticalGrid = this.settings.isShowVerticalGrid();
        for (int i = 0, count = ticks.size(); i < count; ++i) {
            final float tick = ticks.get(i);
            // The x position uses labelsLeft, not the plot's left edge, so any alignment nudge
            // applies to the labels, the tick marks and the grid lines.
            final float tickX = labelsLeft + (tick - minX) * scaleX;
            if (this.settings.isShowAxisLabels()) {
                paint.setColor(this.settings.getAxisLabelColor());
                paint.setStyle(Paint.Style.STROKE);
                // The tick mark hangs a third of the axis text size below the plot, and the label
                // baseline sits 4/3 of the text size below it, rotated by the configured angle.
                canvas.drawLine(tickX, this.plotRect.bottom, tickX, this.plotRect.bottom + this.settings.getAxisTextSize() / 3.0f, paint);
                paint.setStyle(Paint.Style.FILL);
                this.drawRotatedText(canvas, this.formatValue(tick), tickX, this.plotRect.bottom + this.settings.getAxisTextSize() * 4.0f / 3.0f, paint, this.settings.getXLabelAngle());
            }
            if (showVerticalGrid) {
                paint.setColor(this.settings.getGridColor());
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(tickX, this.plotRect.bottom, tickX, this.plotRect.top, paint);
            }
        }
    }
    
    private void drawMarkers(final List<ChartSettings.Marker> list, final Canvas canvas, final Paint paint, final float minX, final float maxX, final float minY, final float scaleX, final float scaleY) {
        // Markers are drawn only when axis labels are shown; a null or empty list draws nothing.
        if (!this.settings.isShowAxisLabels() || list == null || list.size() == 0) {
            return;
        }
        final float iconSize = dpToPx(24.0f);
        for (int size = list.size(), i = 0; i < size; ++i) {
            final ChartSettings.Marker marker = list.get(i);
            // Markers outside [minX, maxX] are skipped, as are those toScreen cannot place on the
            // curve.
            if (!(marker.position < minX) && !(marker.position > maxX)) {
                final PointF screen = this.toScreen(marker.position, minX, minY, scaleX, scaleY);
                if (screen != null) {
                    paint.setColor(this.settings.getAxisLabelColor());
                    paint.setStyle(Paint.Style.STROKE);
                    if (marker.icon != null) {
                        canvas.drawLine(screen.x, screen.y, screen.x, screen.y, paint);
                        canvas.save();
                        canvas.translate(screen.x, screen.y);
                        // The icon is scaled to 24 dp wide and drawn with its bottom centre on the
                        // curve point.
                        final float scale = iconSize / marker.icon.getWidth();
                        canvas.scale(scale, scale);
                        canvas.drawBitmap(marker.icon, -marker.icon.getWidth() / 2.0f, -marker.icon.getHeight(), paint);
                        canvas.restore();
                    }
                    else {
                        // A marker without an icon gets a short tick and its label below the
                        // point, like an x-axis label.
                        canvas.drawLine(screen.x, screen.y, screen.x, this.settings.getAxisTextSize() / 3.0f + screen.y, paint);
                        paint.setStyle(Paint.Style.FILL);
                        this.drawRotatedText(canvas, marker.label, screen.x, screen.y + this.settings.getAxisTextSize() * 4.0f / 3.0f, paint, this.settings.getXLabelAngle());
                    }
                }
            }
        }
    }
    
    /**
     * Draws each series' y ticks and labels on the side given by its axis alignment, and a
     * horizontal grid line across the plot at each tick.
     */
    private void drawSeriesLabels(final LruTileMap<FloatArrayList> ticks, final Canvas canvas, final Paint paint, final int plotLeft, final int plotRight, final int plotBottom, final float[] slopes, final float[] mins) {
        final boolean showHorizontalGrid = this.settings.isShowHorizontalGrid();
        final boolean showAxisLabels = this.settings.isShowAxisLabels();
        final int tickSetCount = ticks.size();
        for (int i = 0; i < tickSetCount; ++i) {
            paint.setTextAlign(this.settings.getYLabelAlign(i));
            final FloatArrayList values = ticks.get(i);
            for (int j = 0, count = values.size(); j < count; ++j) {
                final float value = values.get(j);
                final Paint.Align axisAlign = this.settings.getYAxisAlign(i);
                final float tickY = plotBottom - slopes[i] * (value - mins[i]);
                if (showAxisLabels) {
                    paint.setColor(this.settings.getYAxisColor(i));
                    paint.setStyle(Paint.Style.FILL);
                    // Alignment is reset to CENTER for every label, so each label is centred on
                    // the x computed below.
                    paint.setTextAlign(Paint.Align.CENTER);
                    final String label = (this.settings.getSeriesStyle(i).getFormatter() != null) ? this.settings.getSeriesStyle(i).getFormatter().formatLabel(value, true) : this.formatValue(value);
                    if (axisAlign == Paint.Align.LEFT) {
                        // On a left axis the tick runs from labelOffset left of the plot edge to
                        // the edge. Series 0's label is centred 2 labelOffsets left of the edge,
                        // while the other series' labels are centred on the edge.
                        final float tickStart = this.alignOffset(axisAlign) + plotLeft;
                        final float tickEnd = plotLeft;
                        canvas.drawLine(tickStart, tickY, tickEnd, tickY, paint);
                        this.drawRotatedText(canvas, label, (i == 0) ? plotLeft - (this.labelOffset << 1) : tickEnd, tickY, paint, this.settings.getYLabelAngle());
                    }
                    else {
                        final float tickStart = plotRight;
                        canvas.drawLine(tickStart, tickY, this.alignOffset(axisAlign) + plotRight, tickY, paint);
                        // On a right axis series 0's label is centred 2 labelOffsets inside the
                        // right edge, while the others sit one text size outside it.
                        this.drawRotatedText(canvas, label, (i == 0) ? plotRight - (this.labelOffset << 1) : tickStart + paint.getTextSize(), tickY, paint, this.settings.getYLabelAngle());
                    }
                }
                if (showHorizontalGrid) {
                    paint.setColor(this.settings.getGridColor());
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(plotLeft, tickY, plotRight, tickY, paint);
                }
            }
        }
    }
    
    public ChartSettings getSettings() {
        return this.settings;
    }
    
    /**
     * Returns the live array that layout updates, not a copy, or null for an index that no layout
     * has reached.
     */
    public float[] getExtrema(final int index) {
        return this.extremaByIndex.get(index);
    }
    
    /**
     * LEFT gives -labelOffset, so the tick extends outward to the left; any other alignment
     * extends it to the right.
     */
    private int alignOffset(final Paint.Align align) {
        int offset;
        if (align == Paint.Align.LEFT) {
            offset = -this.labelOffset;
        }
        else {
            offset = this.labelOffset;
        }
        return offset;
    }
    
    /**
     * Converts a screen point back to data values using the configured bounds from settings, not
     * the widened ones, and plotRect from the last layout. Example: plot left 50, width 400 and x
     * range 0..200 map screen x 250 to 100.
     */
    public float[] toDataPoint(final float x, final float y, final int seriesIndex) {
        final float minX = this.settings.getMinX(seriesIndex);
        final float maxX = this.settings.getMaxX(seriesIndex);
        final float minY = this.settings.getMinY(seriesIndex);
        final float maxY = this.settings.getMaxY(seriesIndex);
        return new float[] { (x - this.plotRect.left) * (maxX - minX) / this.plotRect.width() + minX, (this.plotRect.top + this.plotRect.height() - y) * (maxY - minY) / this.plotRect.height() + minY };
    }
    
    private void fillRect(final Canvas canvas, final int x, final int y, final int width, final int height, final Paint paint, final int color) {
        // A colour of 0, fully transparent, draws nothing.
        if (color != 0) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }
    
    private void drawPolyline(final Canvas canvas, final float[] coords, final Paint paint, final boolean closed) {
        // Fewer than two points draw nothing.
        if (coords.length < 4) {
            return;
        }
        this.path.reset();
        final int height = canvas.getHeight();
        final int width = canvas.getWidth();
        // The first segment is always clipped and added, even if it lies fully off canvas.
        final float[] line = clipLine(coords[0], coords[1], coords[2], coords[3], height, width);
        this.path.moveTo(line[0], line[1]);
        this.path.lineTo(line[2], line[3]);
        for (int i = 4; i < coords.length; i += 2) {
            final float prevY = coords[i - 1];
            // skip segments lying completely above or below the canvas
            if (!(prevY < 0.0f) || !(coords[i + 1] < 0.0f)) {
                final float canvasHeight = height;
                if (!(prevY > canvasHeight) || !(coords[i + 1] > canvasHeight)) {
                    final float[] segment = clipLine(coords[i - 2], prevY, coords[i], coords[i + 1], height, width);
                    // An open line starts each segment with its own moveTo, so a skipped segment
                    // leaves a break. A closed area chains lineTo calls so the polygon stays
                    // connected.
                    if (!closed) {
                        this.path.moveTo(segment[0], segment[1]);
                    }
                    this.path.lineTo(segment[2], segment[3]);
                }
            }
        }
        if (closed) {
            this.path.lineTo(coords[0], coords[1]);
        }
        canvas.drawPath(this.path, paint);
    }
    
    private boolean isInvalid(final double value) {
        // The float argument is widened to double. The largest finite float, NaN and both
        // infinities all count as missing.
        return value == 3.4028234663852886E38 || Double.isNaN(value) || Double.isInfinite(value);
    }
    
    /**
     * Clips a segment vertically to the canvas area extended by the padding.
     */
    private static float[] clipLine(final float x1, final float y1, float x2, float y2, final int height, final int width) {
        // Only y is clipped, to [-PAD, height+PAD]; the x limits only bound where the crossing is
        // placed. Example: (0,600) to (100,400) with height 480 gives maxY 500 and slope -2, so
        // the start becomes (50, 500).
        final int pad = ChartRenderer.PAD;
        final int minBound = -pad;
        final int maxX = width + pad;
        final float maxY = height + pad;
        float startX;
        float startY;
        if (y1 > maxY) {
            // The segment's line is y = slope·x + (y1 − slope·x1), and solving it for y = maxY
            // gives the crossing x.
            final float slope = (y2 - y1) / (x2 - x1);
            final float offset = slope * x1;
            startX = (maxY - y1 + offset) / slope;
            if (startX < minBound) {
                startY = y1 - offset;
                startX = minBound;
            }
            else if (!(startX > maxX)) {
                startY = maxY;
            }
            else {
                startY = slope * maxX + y1 - offset;
                startX = maxX;
            }
        }
        else if (y1 < minBound) {
            final float slope = (y2 - y1) / (x2 - x1);
            final float offset = slope * x1;
            final float crossX = (-y1 + offset) / slope;
            if (crossX < minBound) {
                startY = y1 - offset;
                startX = minBound;
            }
            else if (crossX > maxX) {
                startY = slope * maxX + y1 - offset;
                startX = maxX;
            }
            else {
                startY = minBound;
                startX = crossX;
            }
        }
        else {
            // A start point inside the vertical band is kept as is.
            startX = x1;
            startY = y1;
        }
        if (y2 > maxY) {
            final float slope = (y2 - y1) / (x2 - x1);
            final float offset = x1 * slope;
            x2 = (maxY - y1 + offset) / slope;
            if (x2 < minBound) {
                y2 = y1 - offset;
                x2 = minBound;
            }
            else if (!(x2 > maxX)) {
                y2 = maxY;
            }
            else {
                x2 = maxX;
                y2 = slope * x2 + y1 - offset;
            }
        }
        else if (y2 < minBound) {
            final float slope = (y2 - y1) / (x2 - x1);
            final float offset = x1 * slope;
            x2 = (-y1 + offset) / slope;
            if (x2 < minBound) {
                y2 = slope * minBound + y1 - offset;
                x2 = minBound;
            }
            else if (!(x2 > maxX)) {
                y2 = minBound;
            }
            else {
                x2 = maxX;
                y2 = slope * x2 + y1 - offset;
            }
        }
        return new float[] { startX, startY, x2, y2 };
    }
    
    /**
     * Always false, so an invalid value always splits the line instead of being drawn at the zero
     * level.
     */
    private boolean showGaps() {
        return false;
    }
    
    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without being
     * declared. The RuntimeException return type lets callers write throw sneakyThrow(...) so the
     * compiler treats the call as a throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
