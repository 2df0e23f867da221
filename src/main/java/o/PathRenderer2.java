/*
 * Draws a polygon path with a fill paint and, when requested, a black hairline outline. Only the
 * FIRST pass paints; every other pass builds the path and draws nothing.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import app.Logger4;

public class PathRenderer2 extends PathRenderer {

	private Paint fillPaint;
	private final boolean border;
	private Paint strokePaint;

	public PathRenderer2(int fillColor, boolean drawBorder) {
		Paint paint = new Paint();
		setupFill(paint, fillColor);
		border = drawBorder;
		if (border)
			setBorderPaint(new Paint(fillPaint), Color.BLACK);
	}

	/**
	 * The given paint is used itself, not copied, so its colour and style are changed here.
	 */
	public PathRenderer2(Paint paint, boolean drawBorder) {
		setupFill(paint, paint.getColor());
		border = drawBorder;
		if (border)
			setBorderPaint(new Paint(fillPaint), Color.BLACK);
	}

	private void setupFill(Paint paint, int fillColor) {
		fillPaint = paint;
		paint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	private void setBorderPaint(Paint borderPaint, int borderColor) {
		if (borderPaint == null) {
			Logger4.e(null, "attempt to set empty paint for Poly border");
			return;
		}
		strokePaint = borderPaint;
		strokePaint.setColor(borderColor);
		// Width 0 gives a one-pixel hairline whatever the canvas scale.
		strokePaint.setStrokeWidth(0);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void drawPath(Canvas canvas, boolean opaque, int zoom,
			int[] xp, int[] yp, int nPoints, IconLibrary.Pass pass, boolean antiAlias) {
		Path path = buildPath(xp, yp, nPoints, false);
		if (pass == IconLibrary.Pass.FIRST) {
			fillPaint.setAntiAlias(antiAlias);
			// On an opaque canvas a stroke-only style draws just the outline; if no border paint
			// exists a stroke copy of the fill is made once and kept.
			if (opaque && isStrokeOnly()) {
				// draw only the outline, with a stroke copy of the fill paint
				if (strokePaint == null) {
					strokePaint = new Paint(fillPaint);
					strokePaint.setStyle(Paint.Style.STROKE);
				}
				strokePaint.setAntiAlias(antiAlias);
				canvas.drawPath(path, strokePaint);
			} else {
				// The border is painted first and the fill drawn over it.
				if (border) {
					strokePaint.setAntiAlias(antiAlias);
					canvas.drawPath(path, strokePaint);
				}
				canvas.drawPath(path, fillPaint);
			}
		}

	}
}
