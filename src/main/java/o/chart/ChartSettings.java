package o.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;

import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import o.ChartData;
import o.SeriesStyle;

/**
 * Settings and state of a track chart that o.ChartRenderer draws and o.TrackChartController
 * fills: the visible part of each axis, its labels, the series' styles, the pan of a growing
 * track, the waypoint markers and the highlighted position. (Its own package: the first commit's
 * o/ChartSettings.java is a dashboard item's settings of the same name.)
 */
public class ChartSettings {

    /** Which part of the track a refresh shows. */
    public enum Pan { NO_AUTO_PAN, NO_AUTO_PAN_SCALE_ALL, AT_START, AT_1_4, AT_CENTER, AT_END }

    /** A waypoint's place on the X axis, drawn as its icon or else its label. */
    public static class Marker {
        public float position;
        public Bitmap icon;
        public String label;
    }

    private final float[] minX, maxX, minY, maxY;
    private final boolean[] fixedX;
    private final float[] highlight;
    private final String[] labels;
    private final Paint.Align[] labelAligns, axisAligns;
    private final int[] formatIds, units;
    private final float[][] values;
    private final List<SeriesStyle> styles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final int[] padding = new int[4];
    private float dataMinX = Float.NaN, dataMaxX = Float.NaN;
    private float density = Resources.getSystem().getDisplayMetrics().density;
    private int textColor = 0xFF000000, gridColor = 0xFFCCCCCC;
    private String fontFamily = "sans-serif";
    private boolean showGrid, showLegend, verticalMargin, horizontalMargin;
    private float verticalMarginValue, horizontalMarginValue, titleRotation, position;
    private String title = "", subtitle = "";
    private int maxTicks = 5, tickCount = 5;
    private Paint.Align titleAlign = Paint.Align.CENTER;
    private Pan pan = Pan.NO_AUTO_PAN_SCALE_ALL;

    public ChartSettings(int count) {
        minX = new float[count];
        maxX = new float[count];
        minY = new float[count];
        maxY = new float[count];
        fixedX = new boolean[count];
        highlight = new float[count];
        labels = new String[count];
        labelAligns = new Paint.Align[count];
        axisAligns = new Paint.Align[count];
        formatIds = new int[count];
        units = new int[count];
        values = new float[count][];
        for (int i = 0; i < count; i++) {
            labels[i] = "";
            labelAligns[i] = Paint.Align.LEFT;
            axisAligns[i] = i == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT;
        }
    }

    // SET UP

    public void attachView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setTopPadding(float value) { padding[1] = (int) value; }

    public void setBottomPadding(float value) { padding[3] = (int) value; }

    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; }

    public void setTextColor(Resources res) { textColor = res.getColor(R.color.theme_text_primary); }

    public void setGridColor(Resources res) { gridColor = res.getColor(R.color.theme_outline); }

    public void setTypeface(Context context) { fontFamily = "sans-serif"; }

    public void setShowLegend(boolean showLegend) { this.showLegend = showLegend; }

    public void addSeriesStyle(SeriesStyle style) { styles.add(style); }

    public void setLabel(String label, int axis) { labels[axis] = label; }

    public void setLabelAlign(Paint.Align align, int axis) { labelAligns[axis] = align; }

    /** Id of the values (TrackChart's series id) whose format labels the Y axis [axis]. */
    public void setSeriesFormatter(int axis, int id) { formatIds[axis] = id; }

    public void setTitle(String title) { this.title = title; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public void setMaxTicks(int maxTicks) { this.maxTicks = maxTicks; }

    public void setTitleAlign(Paint.Align align) { titleAlign = align; }

    public void setTickCount(int tickCount) { this.tickCount = tickCount; }

    public void setTitleRotation(float rotation) { titleRotation = rotation; }

    public void setAxisAlign(Paint.Align align, int axis) { axisAligns[axis] = align; }

    public Pan getPan() { return pan; }

    public void setPan(Pan pan) { this.pan = pan; }

    /** Selected point of the line on axis [axis] (0 for none). */
    public void setHighlight(float value, int axis) { highlight[axis] = value; }

    /** Position of the chart's marker on the X axis (0 for none). */
    public void setPosition(float position) { this.position = position; }

    // DATA

    /** Start of the visible part of the X axis, -1 while the whole track shows. */
    public float getMinimum() { return fixedX[0] ? minX[0] : -1f; }

    /** Shows [x] from [from] on axis [axis]. */
    public void setFrom(float from, int axis) {
        minX[axis] = from;
        fixedX[axis] = true;
    }

    public void setTo(float to, int axis) {
        maxX[axis] = to;
        fixedX[axis] = true;
    }

    /** Shows the whole track again. */
    public void resetRange() {
        for (int i = 0; i < fixedX.length; i++) {
            fixedX[i] = false;
            if (!Float.isNaN(dataMinX)) {
                minX[i] = dataMinX;
                maxX[i] = dataMaxX;
            }
        }
    }

    public float getDataMinX() { return dataMinX; }

    public float getDataMaxX() { return dataMaxX; }

    public void setValues(float[] values, int axis) { this.values[axis] = values; }

    public void setUnit(int unit, int axis) { units[axis] = unit; }

    public void setSeries(int axis, ChartData x, ChartData y) {
        if (x != null && y != null) values[axis] = y.values();
    }

    /** Y range of axis [axis] from the values of [y]; the X range of the whole track from [x]. */
    public void setRange(int axis, ChartData x, ChartData y) {
        if (x != null && x.size() > 0) {
            dataMinX = x.getMin();
            dataMaxX = x.getMax();
            if (!fixedX[axis]) {
                minX[axis] = dataMinX;
                maxX[axis] = dataMaxX;
            }
        }
        if (y != null && y.size() > 0) {
            minY[axis] = y.getMin();
            maxY[axis] = y.getMax();
        }
    }

    public void setHorizontalMargin(boolean enabled, float margin) {
        horizontalMargin = enabled;
        horizontalMarginValue = margin;
    }

    public void setVerticalMargin(boolean enabled, float margin) {
        verticalMargin = enabled;
        verticalMarginValue = margin;
    }

    /** Applies the margins to the ranges set; the markers are set anew after it. */
    public void update() {
        if (verticalMargin) {
            for (int i = 0; i < minY.length; i++) {
                float m = (maxY[i] - minY[i]) * verticalMarginValue;
                minY[i] -= m;
                maxY[i] += m;
            }
        }
        if (horizontalMargin) {
            for (int i = 0; i < minX.length; i++) {
                if (fixedX[i]) continue;
                float m = (maxX[i] - minX[i]) * horizontalMarginValue;
                minX[i] -= m;
                maxX[i] += m;
            }
        }
        markers.clear();
    }

    public void setMarker(float position, Bitmap icon) {
        Marker m = new Marker();
        m.position = position;
        m.icon = icon;
        markers.add(m);
    }

    public void setMarkerStyle(float position, String label) {
        Marker m = new Marker();
        m.position = position;
        m.label = label == null ? "" : label;
        markers.add(m);
    }

    // STATE

    public void saveState(Bundle b) {
        b.putFloatArray("chart_min_x", minX);
        b.putFloatArray("chart_max_x", maxX);
        b.putBooleanArray("chart_fixed_x", fixedX);
        b.putFloat("chart_position", position);
        b.putString("chart_pan", pan.name());
    }

    public void restoreState(Bundle b) {
        float[] from = b.getFloatArray("chart_min_x");
        float[] to = b.getFloatArray("chart_max_x");
        boolean[] fixed = b.getBooleanArray("chart_fixed_x");
        if (from != null && to != null && fixed != null) {
            for (int i = 0; i < Math.min(fixed.length, fixedX.length); i++) {
                minX[i] = from[i];
                maxX[i] = to[i];
                fixedX[i] = fixed[i];
            }
        }
        position = b.getFloat("chart_position", position);
        String p = b.getString("chart_pan");
        if (p != null) pan = Pan.valueOf(p);
    }

    // READ BY THE RENDERER

    public int[] getPadding() { return padding; }

    public float getAxisTextSize() { return 12f * density; }

    public float getAxisTitleTextSize() { return 14f * density; }

    public float getTitleTextSize() { return 16f * density; }

    public boolean isShowAxisLabels() { return true; }

    public boolean isShowAxes() { return true; }

    public boolean isAntiAlias() { return true; }

    public boolean isShowHorizontalGrid() { return showGrid; }

    public boolean isShowVerticalGrid() { return showGrid; }

    public float getMinX(int i) { return minX[i]; }

    public float getMaxX(int i) { return maxX[i]; }

    public float getMinY(int i) { return minY[i]; }

    public float getMaxY(int i) { return maxY[i]; }

    public boolean isFixedMinX(int i) { return fixedX[i]; }

    public boolean isFixedMaxX(int i) { return fixedX[i]; }

    public boolean isFixedMinY(int i) { return false; }

    public boolean isFixedMaxY(int i) { return false; }

    public int getTextColor() { return textColor; }

    public int getTitleColor() { return textColor; }

    public int getAxisLabelColor() { return textColor; }

    public int getAxesColor() { return textColor; }

    public int getYAxisColor(int i) { return i < styles.size() ? styles.get(i).getLineColor() : textColor; }

    public int getGridColor() { return gridColor; }

    public int getBackgroundColor() { return 0; }

    public int getFrameColor() { return 0; }

    public String getFontFamily() { return fontFamily; }

    public int getFontStyle() { return Typeface.NORMAL; }

    public SeriesStyle getSeriesStyle(int i) { return styles.get(i); }

    public List<Marker> getMarkers() { return markers; }

    public float getHighlightPosition() { return position; }

    public float getSelectionStart(int i) { return highlight[i]; }

    public float getSelectionEnd(int i) { return 0f; }

    public String getTitle() { return title; }

    public String getXAxisTitle() { return subtitle; }

    public String getYAxisTitle(int i) { return labels[i]; }

    public int getXTickCount() { return tickCount; }

    public int getMaxYTickCount() { return maxTicks; }

    public Paint.Align getXLabelAlign() { return Paint.Align.CENTER; }

    public Paint.Align getYLabelAlign(int i) { return labelAligns[i]; }

    public Paint.Align getYAxisAlign(int i) { return axisAligns[i]; }

    public float getXLabelAngle() { return 0f; }

    public float getYLabelAngle() { return 0f; }
}
