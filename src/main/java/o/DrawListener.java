package o;

public interface DrawListener {
    /**
     * Bounds are given as min/max per axis, not as origin and size.
     */
    void drawRectangle(int xMin, int xMax, int yMin, int yMax, DrawStyle style, boolean fillRect);

    void drawPolygon(int nPoints, int[] xPoints, int[] yPoints, int lineWidth, DrawStyle style, boolean fill);

    void flush();
}
