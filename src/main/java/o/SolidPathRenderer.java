/*
 * Single-paint path renderer that strokes only the FIRST style, in a color fixed at construction,
 * and draws labels in the paint's current color.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class SolidPathRenderer extends PathRenderer {
	private final Paint paint;
	private final int color;


	public SolidPathRenderer(Paint paint) {
		this(paint, paint.getColor());
	}

	public SolidPathRenderer(Paint paint, int color) {
		this.paint = paint;
		this.color = color;
	}

	@Override
	protected void renderPath(Canvas canvas, boolean reverse, int zoomLevel, int[] xp, int[] yp, int count, IconLibrary.Style style, boolean antiAlias) {
		Path path = buildPath(xp, yp, count, false);

		if (style == IconLibrary.Style.FIRST){
			paint.setAntiAlias(antiAlias);
			// Restores the stored color on every draw, so a color set on the paint after
			// construction never reaches the stroke.
			paint.setColor(color);
			canvas.drawPath(path, paint);
		}
	}

	@Override
	protected void renderLabel(Canvas canvas, int zoomLevel, int[] xp, int[] yp, int count, String label) {
		drawLabel(canvas, zoomLevel, xp, yp, count, label, paint.getColor());
	}
}
