package o;

/**
 * The last stage of a chart's drawing (see {@link ChartRenderer3}): hands the clipped points and
 * polylines on to the drawer that puts them on the canvas.
 */
public class CanvasPainter implements DrawListener {
	private final DrawListener drawer;

	public CanvasPainter(DrawListener drawer) {
		this.drawer = drawer;
	}

	@Override
	public void drawPoint(int type, int subtype, int x, int y, Listener label, boolean antiAlias) {
		drawer.drawPoint(type, subtype, x, y, label, antiAlias);
	}

	@Override
	public void drawPoly(int type, int[] xPoints, int[] yPoints, int nPoints, Listener label, boolean isPolyLine) {
		drawer.drawPoly(type, xPoints, yPoints, nPoints, label, isPolyLine);
	}

	@Override
	public void flush() {
		drawer.flush();
	}
}
