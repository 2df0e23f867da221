/*
 * Path renderer with two paints picked by style: FIRST strokes with the second paint and SECOND
 * with the first. Any other style draws nothing, and labels are drawn in black.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class DualPathRenderer extends PathRenderer {
	/**
	 * Computed once when the class loads, from the scale in effect then: 4 pixels at the default
	 * scale of 2. Later setScale calls don't change it.
	 */
	public final static float STROKE_WIDTH = Dimens.toPx(2);
	private final Paint firstPaint;
	private final Paint secondPaint;

	public DualPathRenderer(Paint firstPaint, Paint secondPaint) {
		this.firstPaint = firstPaint;
		this.secondPaint = secondPaint;
	}

	@Override
	protected void renderPath(Canvas canvas, boolean reverse, int zoomLevel, int[] xp, int[] yp, int count, IconLibrary.Style style, boolean antiAlias) {
		Path path = buildPath(xp, yp, count, false);

		if (style == IconLibrary.Style.FIRST) {
			// setAntiAlias changes the stored paint itself, so the setting stays until the next
			// call.
			this.secondPaint.setAntiAlias(antiAlias);
			canvas.drawPath(path, this.secondPaint);
		} else if (style == IconLibrary.Style.SECOND) {
			this.firstPaint.setAntiAlias(antiAlias);
			canvas.drawPath(path, this.firstPaint);
		}
	}

	@Override
	protected void renderLabel(Canvas canvas, int zoomLevel, int[] xp, int[] yp, int count, String label) {
		drawLabel(canvas, zoomLevel, xp, yp, count, label, Color.BLACK);
	}
}
