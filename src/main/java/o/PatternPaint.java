package o;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class PatternPaint extends Paint {
	public enum PatternType {
		HORIZONTAL, DIAGONAL_1, CROSS, DOTS
	}

	/**
	 * Draws one tile and repeats it in both directions through a shader.
	 */
	public PatternPaint(PatternType patternType, int color) {
		super();

		// Create a square bitmap for the pattern
		int size = (int) Dimens.toPx(8);
		// With the default scale the tile is 16 pixels and w is 4.
		int w = (int) Dimens.toPx(2);
		// DOTS divides by w, so w must stay at least 1 when the scale is below 0.5.
		if (w <= 0)
			w = 1;

		// If the scale makes size 0, createBitmap throws.
		Bitmap hbmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(hbmp);

		// The line width is toPx(1).
		Paint paint = new StrokePaint(1);
		paint.setColor(color);

		if (patternType == PatternType.HORIZONTAL) {
			// Horizontal line through the middle.
			canvas.drawLine(0, size / 2f, size, size / 2f, paint);
		} else if (patternType == PatternType.DIAGONAL_1) {
			// Bottom left to top right.
			canvas.drawLine(0, size, size, 0, paint);
		} else if (patternType == PatternType.CROSS) {
			// Bottom left to top right.
			canvas.drawLine(w, size - w, size - w, w, paint);

			// Top left to bottom right.
			canvas.drawLine(w, w, size - w, size - w, paint);
		} else if (patternType == PatternType.DOTS) {
			// Hairline without anti-aliasing, so each drawPoint sets exactly one pixel.
			paint.setStrokeWidth(0);
			paint.setAntiAlias(false);
			for (int x = 0; x < hbmp.getWidth(); x++) {
				// With w 4, columns 0 to 3 are on and columns 4 to 7 are off.
				boolean xOn = ((x / w) % 2) == 0;

				for (int y = 0; y < hbmp.getHeight(); y++) {
					boolean yOn = ((y / w) % 2) == 0;

					// Checkerboard of w-sized cells.
					if (xOn && yOn) {
						canvas.drawPoint(x, y, paint);
					} else if (!xOn && !yOn) {
						canvas.drawPoint(x, y, paint);
					}
				}
			}
		}

		// Create a Shader from the bitmap
		BitmapShader shader = new BitmapShader(hbmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		// Attach shader to paint.
		this.setShader(shader);
	}
}
