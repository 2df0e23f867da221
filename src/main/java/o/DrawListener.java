package o;

public interface DrawListener {
    /**
     * A point of the map's type and subtype at pixel (x, y), with the source of its label.
     */
    void drawPoint(int type, int subtype, int x, int y, Listener label, boolean antiAlias);

    void drawPoly(int type, int[] xPoints, int[] yPoints, int nPoints, Listener label, boolean isPolyLine);

    void flush();
}
