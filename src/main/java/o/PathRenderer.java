/*
 * Subclasses supply renderPath and may override renderLabel, which draws nothing by default.
 * drawLabel orients the polyline, fits the label with labelOffset and paints the text twice along
 * the path.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws a polyline as a path within a zoom range and can place a label along it.
 */
public abstract class PathRenderer {
	/**
	 * Every buildPath call refills this one path, so a returned path holds only until the next
	 * buildPath call on the same renderer.
	 */
	private final Path path = new Path();

	private final int maxLevel = 100;
	private final int minLevel = 0;

	private boolean enabled = false;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	Path buildPath(int[] xp, int[] yp, int count, boolean reverse) {
		fillPath(path, xp, yp, count, reverse);
		return path;
	}

	public void draw(Canvas canvas, boolean reverse, int zoomLevel, int[] xp, int[] yp, int count, IconLibrary.Style style, boolean antiAlias) {
		// Both limits are inclusive: levels 0 through 100 render, and any other level is skipped
		// without notice.
		if (zoomLevel >= minLevel && zoomLevel <= maxLevel)
			renderPath(canvas, reverse, zoomLevel, xp, yp, count, style, antiAlias);
	}

	protected abstract void renderPath(Canvas canvas, boolean reverse, int zoomLevel, int[] xp, int[] yp, int count, IconLibrary.Style style, boolean antiAlias);

	public void drawText(Canvas canvas, int zoomLevel, int[] xp, int[] yp, int count, String label) {
		renderLabel(canvas, zoomLevel, xp, yp, count, label);
	}

	protected void renderLabel(Canvas canvas, int zoomLevel, int[] xp, int[] yp, int count, String label) {
		// no label
	}

	protected void drawLabel(Canvas canvas, int zoomLevel, int[] xp, int[] yp, int count, String label, int color) {
		// create path to write label to
		boolean reverse = xp[0] > xp[count - 1];
		Path path = buildPath(xp, yp, count, reverse);

		Paint tPaint = IconLibrary.outlinePaint;
		Paint oPaint = IconLibrary.fillPaint;

		float hOffset = tPaint.measureText(label);
		hOffset = labelOffset(hOffset, xp, yp, count);

		if (hOffset < 0)
			return;
		// Centers the text on the line: ascent -20 and descent 5 give 25 / 2 - 5 = 7.5.
		float vOffset = (tPaint.descent() - tPaint.ascent()) / 2 - tPaint.descent();

		canvas.drawTextOnPath(label, path, hOffset, vOffset, oPaint);

		// setColor also changes the shared IconLibrary paint for every later user.
		tPaint.setColor(color);
		canvas.drawTextOnPath(label, path, hOffset, vOffset, tPaint);
	}

	// Returns the label's offset along the path, or -1 if the label does not fit.
	private float labelOffset(float labelWidth, int[] xp, int[] yp, int count) {
		float hOffset;
		// A path of more than five points gets the label 50 points in, with no length check.
		if (count > 5) {
			hOffset = Dimens.toPx(50);
		} else {
			hOffset = 0;
			for (int i = 1, n = count; i < n; i++)
				hOffset += java.lang.Math.sqrt((xp[i] - xp[i - 1]) * (xp[i] - xp[i - 1]) + (yp[i] - yp[i - 1])
						* (yp[i] - yp[i - 1]));

			if (labelWidth > hOffset)
				return -1;

			// A path longer than three label widths starts the label 50 points in. Otherwise the
			// label is centered: length 100 and label 40 give (100 - 40) / 2 = 30.
			if (hOffset > 3 * labelWidth) {
				hOffset = Dimens.toPx(50);
			} else {
				hOffset -= labelWidth;
				hOffset /= 2;
			}
		}
		return hOffset;
	}

	private void fillPath(Path path, int[] xp2, int[] yp2, int count, boolean reverse) {

		path.reset();

		if (!reverse) {
			path.moveTo(xp2[0], yp2[0]);
			for (int i = 1; i < count; i++)
				path.lineTo(xp2[i], yp2[i]);

		} else {
			path.moveTo(xp2[count - 1], yp2[count - 1]);
			for (int i = count - 2; i >= 0; i--)
				path.lineTo(xp2[i], yp2[i]);
		}
	}

}
