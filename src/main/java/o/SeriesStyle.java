package o;

import android.content.res.Resources;
import android.graphics.Paint;

/**
 * Look of one line of a track chart (o.ChartRenderer draws it): its colours by the values it
 * shows (TrackChart's series ids), whether its area is filled, and how its values and X
 * positions are written.
 */
public class SeriesStyle {

    /** Writes a line's values (Y axis) and X positions. */
    public interface ValueFormatter {

        String formatValue(float value, boolean string);

        String formatLabel(float value);

        /** Label of an X position. */
        default String format(float value) {
            return formatLabel(value);
        }

        /** Label of a value of the line. */
        default String formatLabel(float value, boolean string) {
            return formatValue(value, string);
        }
    }

    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private int unit;
    private boolean filled;
    private float scale = 1f;
    private int lineColor = 0xFF000000;
    private int fillColor = 0;
    private ValueFormatter formatter;

    /** The values shown ([TrackChart]'s series id); sets the line's colours of those values. */
    public void setUnit(int unit) {
        this.unit = unit;
        lineColor = TrackChart.baseColor(unit);
        fillColor = TrackChart.seriesColor(unit);
    }

    public int getUnit() { return unit; }

    /** Whether the area under the line is filled. */
    public void setFlag(boolean filled) { this.filled = filled; }

    public boolean isFilled() { return filled; }

    public void setScale(float scale) { this.scale = scale; }

    public void setFormatter(ValueFormatter formatter) { this.formatter = formatter; }

    public ValueFormatter getFormatter() { return formatter; }

    public int getLineColor() { return lineColor; }

    public void setLineColor(int color) { lineColor = color; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; }

    public float getLineWidth() { return 2f * density; }

    public float getTextSize() { return 10f * density; }

    public boolean isShowValues() { return false; }

    public Paint.Align getTextAlign() { return Paint.Align.CENTER; }

    public float getTextOffset() { return 0f; }
}
