/*
 * Draws a painter's series onto a canvas by wrapping a MapDrawer in a CanvasPainter and clipping
 * its output with a ClipFilter. A SeriesPlotter then turns the painter's coordinates into pixels.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class ChartRenderer3<T> {
	public void draw(Canvas canvas, int zoomLevel, TextStyle textStyle, Viewport<T> viewPort, Painter painter)
			throws java.io.IOException {

		Rect bbox = viewPort.bounds();
		int x = bbox.left;
		int left = bbox.left;
		int width = bbox.width();
		int y = bbox.top;
		int top = bbox.top;
		int height = bbox.height();

		// Integer division of the bounds width by getWidth(): bounds 0..1000 with width 250 give
		// 4, and a zero width throws ArithmeticException.
		int sy = columnCount(viewPort);

		float lineWidth = Dimens.lineWidth();

		MapDrawer db = new MapDrawer(textStyle, canvas, zoomLevel, lineWidth, Color.BLACK, Color.argb(255, 255, 255,
				180), 1);

		CanvasPainter drawer = new CanvasPainter(db);

		// The clip window reaches 5 units past each side of 0..getWidth() by 0..getHeight().
		int clipSize = 5;
		ClipFilter clipFilter = new ClipFilter(-clipSize, viewPort.getWidth() + clipSize, -clipSize,
				(viewPort.getHeight() + clipSize), drawer);

		painter.paint(x, width + left, y, top + height, sy, 0xFFFFF, new SeriesPlotter<>(viewPort, clipFilter));
	}

	private int columnCount(Viewport<T> viewPort) {
		Rect bbox = viewPort.bounds();
		return span(bbox.left, bbox.right, viewPort.getWidth());
	}

	private static int span(int lower, int upper, int step) {
		return (upper - lower) / step;
	}

}
