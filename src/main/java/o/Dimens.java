package o;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import o.Geometry2.Point;

/**
 * Holds the scale and factor used for every point-to-pixel conversion. Values are read at call
 * time, so paints built before setScale keep the old sizes.
 */
public class Dimens {
	private static final Application application;

	/**
	 * Default until setScale runs: toPx(12) gives 24 pixels.
	 */
	private static float scale = 2;
	private static float factor = 1;

	static {
		// Look up the running Application through the hidden ActivityThread API.
		try {
			java.lang.Class<?> activityThreadClass;
			activityThreadClass = java.lang.Class.forName("android.app.ActivityThread");
			application = (Application) activityThreadClass.getDeclaredMethod(
					"currentApplication").invoke(null, (Object[]) null);
		} catch (java.lang.Exception e) {
			// Class initialisation fails if the lookup fails, so any later use of Dimens throws.
			throw new AssertionError(e);
		}
	}

	public static void setScale(float newScale, float newFactor) {
		scale = newScale;
		factor = newFactor;
	}

	public static float toPx(float pt) {
		return scale * pt;
	}

	public static float lineWidth() {
		// With the defaults this is 2 * 10 * 1 = 20.
		return scale * 10 * factor;
	}

	/** Size of map labels: toPx(12), 24 pixels with the defaults. */
	public static float textSize() {
		return toPx(12);
	}

	/** A map symbol sized by the factor; null stays null. */
	public static Bitmap scaleBitmap(Bitmap bitmap) {
		return bitmap == null ? null : ImageColorUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor));
	}

	public static Bitmap blur(Bitmap bitmapOrg) {
		return ImageColorUtils.blur(bitmapOrg, (int) toPx(12));
	}

	public static Context context() {
		return application.getApplicationContext();
	}

	/**
	 * Returns the centre of the bounding box, not the average of the points. For x values 2 and 10
	 * it gives 6.
	 */
	public static Point center(int[] xp, int[] yp, int count) {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;

		// With count 0 the sums are MAX_VALUE + MIN_VALUE = -1, and halving that gives (0, 0).
		for (int i = 0; i < count; i++) {
			minX = java.lang.Math.min(minX, xp[i]);
			minY = java.lang.Math.min(minY, yp[i]);
			maxX = java.lang.Math.max(maxX, xp[i]);
			maxY = java.lang.Math.max(maxY, yp[i]);
		}

		return new Point.Mutable((minX + maxX) / 2, (minY + maxY) / 2);
	}

	/**
	 * Centroid of the polygon of the first count points (first is x, second is y). A polygon
	 * without area (a line or a single point) gives the average of its points; no points give 0, 0.
	 */
	public static DoublePair centroid(int[] xp, int[] yp, int count) {
		double area = 0;
		double cx = 0;
		double cy = 0;
		for (int i = 0; i < count; i++) {
			int j = (i + 1) % count;
			double cross = (double) xp[i] * yp[j] - (double) xp[j] * yp[i];
			area += cross;
			cx += (xp[i] + xp[j]) * cross;
			cy += (yp[i] + yp[j]) * cross;
		}
		if (area != 0) {
			return new DoublePair.Mutable(cx / (3 * area), cy / (3 * area));
		}
		if (count == 0) {
			return new DoublePair.Mutable();
		}
		double sumX = 0;
		double sumY = 0;
		for (int i = 0; i < count; i++) {
			sumX += xp[i];
			sumY += yp[i];
		}
		return new DoublePair.Mutable(sumX / count, sumY / count);
	}
}
