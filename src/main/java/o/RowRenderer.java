/*
 * Callback for drawing single points or point arrays tied to a Listener, plus flush.
 */
package o;

public interface RowRenderer {
    void renderRow(int flags, int x, int y, int z, Listener line, boolean isBig);

    void flush();

    void renderRows(int flags, int[] xPoints, int[] yPoints, int len, Listener line, boolean isBig);
    
}
