/*
 * Converts RowRenderer calls to pixels through the viewport, relative to an origin created once in
 * the constructor. It then hands the results to DrawListener.drawPoint or drawPoly, and flush is
 * passed straight through.
 */
package o;

public class SeriesPlotter<COORD> implements RowRenderer {
	private final DrawListener drawListener;
	private final Viewport<COORD> viewport;
	private final COORD origin;
	/**
	 * Grow-only buffers reused by every renderRows call: drawPoly may receive arrays longer than
	 * size, and the next call overwrites them.
	 */
	private int[] xBuffer = new int[50];
	private int[] yBuffer = new int[50];
	private final DoublePair.Mutable point = new DoublePair.Mutable();

	public SeriesPlotter(final Viewport<COORD> viewport, final DrawListener drawListener) {

		this.viewport = viewport;
		this.drawListener = drawListener;
		this.origin = viewport.createOrigin();
	}

	@Override
	public void renderRow(final int row, final int col, final int x, final int y, Listener listener, boolean labels) {

		viewport.toPixel(TileMath.toDouble(x), TileMath.toDouble(y), this.origin, this.point);

		// Adding 0.5 and casting rounds 3.6 to 4 and 3.4 to 3. The cast truncates toward zero, so
		// -1.7 gives -1.
		this.drawListener.drawPoint(row, col, (int) (this.point.first + 0.5), (int) (this.point.second + 0.5), listener, labels);
	}

	@Override
	public void renderRows(int rowCount, int[] xpos, int[] ypos, int size, Listener listener, boolean labels) {

		if (xBuffer.length < size) {
			xBuffer = new int[size];
			yBuffer = new int[size];

		}

		viewport.toPixels(xpos, ypos, xBuffer, yBuffer, size, this.point, this.origin);

		this.drawListener.drawPoly(rowCount, xBuffer, yBuffer, size, listener, labels);
	}

	@Override
	public void flush() {
		drawListener.flush();
	}
}
