/*
 * Draws round or square markers as cached bitmaps made of three centred layers: a black outline
 * with a shadow, a white or red ring, and a fill in the marker colour. Both draw methods call
 * ensureBitmaps, which rebuilds the normal and highlight bitmaps together when the scale changes.
 * The chosen bitmap is then drawn centred on the point. Layer sizes come from a shadow unit loaded
 * once when the class loads.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ShadowMarker {

	/**
	 * Values to define marker shape.
	 */
	public enum Shape {
		CIRCLE, RECT
	}

	/**
	 * Base unit of the shadow, computed once at class load.
	 */
	private static final float shadowUnit;

	static {
		try {
			float tmpUnit;
			// The unit comes from a static read method found by reflection and called with 2.0f. A
			// wrapping exception is replaced by its cause, and sneakyThrow rethrows it unchecked,
			// so class initialisation fails.
			try {
				Object[] args = {2.0f};
				tmpUnit = (Float) Class.forName("o.access$300").getMethod("read", float.class)
						.invoke(null, args);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			shadowUnit = tmpUnit;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private final int color;
	private final Shape shape;

	/**
	 * Zero means nothing has been rendered yet.
	 */
	private float lastScale;

	private int normalWidth;
	private int normalHeight;
	private int highlightWidth;
	private int highlightHeight;

	private android.graphics.Bitmap normalBitmap;
	private android.graphics.Bitmap highlightBitmap;

	public ShadowMarker(int color, Shape shape) {
		this.color = color;
		this.shape = shape;

		lastScale = 0f;
	}

	public void drawNormal(Canvas c, float x, float y, float scale) {
		if (ensureBitmaps(scale)) {
			drawBitmap(c, x, y, normalBitmap, normalWidth, normalHeight);
		}
	}

	public void drawHighlight(Canvas c, float x, float y, float scale) {
		if (ensureBitmaps(scale)) {
			drawBitmap(c, x, y, highlightBitmap, highlightWidth, highlightHeight);
		}
	}
	/**
	 * Offsets by half the bitmap size so the marker's centre lands on (x, y).
	 */
	private void drawBitmap(Canvas c, float x, float y, Bitmap bitmap, int width, int height) {
		c.drawBitmap(bitmap,
				x - ((float) width / 2f),
				y - ((float) height / 2f),
				PaintProvider.INSTANCE.getBitmapPaint());
	}

	/**
	 * Returns false for zero or negative scale, so callers draw nothing. Scales above 5 are
	 * clamped, so 7 and 5 reuse the same bitmaps.
	 */
	private boolean ensureBitmaps(float scale) {
		if (scale <= 0) {
			return false;
		}

		if (scale > 5.0f) {
			scale = 5.0f;
		}

		// Both bitmaps are rebuilt together so they always match one scale.
		if (lastScale != scale || normalBitmap == null || highlightBitmap == null) {
			lastScale = scale;

			normalBitmap = renderBitmap(color, shape, false, scale);
			normalWidth = normalBitmap.getWidth();
			normalHeight = normalBitmap.getHeight();

			highlightBitmap = renderBitmap(color, shape, true, lastScale);
			highlightWidth = highlightBitmap.getWidth();
			highlightHeight = highlightBitmap.getHeight();
		}

		return true;
	}

	private android.graphics.Bitmap renderBitmap(int color, Shape shape, boolean highlight, float scale) {
		float innerShapeSize = scale * GeoDataStyleFactory.INSTANCE.getBaseSize();
		// Example: with inner size 10 and unit 4, totalSize is floor(20 + 8) = 28 and shadowRadius
		// is 2. The three circle layers then get radii 12, 10 and 8.
		int totalSize = (int) Math.floor(2 * innerShapeSize + 2 * ShadowMarker.shadowUnit);

		float shadowRadius = ShadowMarker.shadowUnit / 2f;

		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, Color.BLACK);

		Bitmap bitmap = android.graphics.Bitmap.createBitmap (totalSize, totalSize, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);

		p.setColor(Color.BLACK);
		if (shape == Shape.RECT) {
			c.drawRoundRect(new android.graphics.RectF(
					shadowRadius, shadowRadius,
					totalSize - shadowRadius, totalSize - shadowRadius), shadowRadius, shadowRadius, p);
		} else {
			c.drawCircle(totalSize / 2f, totalSize / 2f, innerShapeSize + shadowRadius, p);
		}

		p.setColor(highlight ? Color.RED : Color.WHITE);
		// Clears the shadow so that only the outer black layer casts one.
		p.setShadowLayer(0, 0, 0, 0);
		if (shape == Shape.RECT) {
			c.drawRoundRect(new android.graphics.RectF(
					ShadowMarker.shadowUnit, ShadowMarker.shadowUnit,
					totalSize - ShadowMarker.shadowUnit, totalSize - ShadowMarker.shadowUnit), shadowRadius, shadowRadius, p);
		} else {
			c.drawCircle(totalSize / 2f, totalSize / 2f, innerShapeSize, p);
		}

		p.setColor(color);
		if (shape == Shape.RECT) {
			c.drawRoundRect(new android.graphics.RectF(
					3 * shadowRadius, 3 * shadowRadius,
					totalSize - 3 *  shadowRadius, totalSize - 3 * shadowRadius), shadowRadius, shadowRadius, p);
		} else {
			c.drawCircle(totalSize / 2f, totalSize / 2f, innerShapeSize - shadowRadius, p);
		}

		return bitmap;
	}

	/**
	 * Rethrows given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original throwable is thrown unwrapped. The
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

}
