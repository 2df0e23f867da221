/*
 * Holds shared drawing state for IMG map items: an ivory default background, a halo paint and a
 * text paint built once at class load, and item types that carry zoom limits and visibility rules.
 * BitmapItem loads its image lazily and shares decoded bitmaps between instances through a static
 * map of weak references. The static lookup methods all delegate to one IconFactory instance.
 */
package org.ixrotor.garminimg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import common.IconFactory;
import common.IntKeyMap;
import common.ItemIcon;
import common.RenderUtils;
import common.ZoomLevels;

/**
 * Shared colours, paints and item types used to draw IMG map content.
 * 
 */
public class ImgConstants {

    public static final int DEFAULT_BACKGROUND = Color.rgb(255, 255, 240); // ivory

	public static class BitmapItem extends ZoomedItem {

		/**
		 * Shared by every BitmapItem and keyed by the iconId field; weak values let a bitmap be
		 * collected once no item holds it, after which loadBitmap builds it again.
		 */
		private static final IntKeyMap<WeakReference<Bitmap>> bitmapCache =
				new IntKeyMap<WeakReference<Bitmap>>();

		private String iconName;
		private Bitmap bitmap;
		private final boolean enabled;
		private final int index;
		private int[][] pixels;
		private final int iconId;

		/**
		 * The subdivision argument is split: subdivision >> 8 becomes zoomMin, the low byte
		 * becomes index, and the whole value becomes the cache key, while the iconId argument only
		 * sets zoomMax to 256 + iconId. Example: 0x0305 and 7 give zoomMin 3, index 5, zoomMax
		 * 263.
		 */
		public BitmapItem(int subdivision, String name, String iconName, boolean enabled, int iconId) {
			super(subdivision >> 8, name, 256 + iconId);
			this.iconId = subdivision;
			this.index = subdivision & 0xFF;
			this.iconName = iconName;
			this.bitmap = null;
			this.enabled = enabled;
		}

		/**
		 * The order of sources is the instance field, then the shared cache, then a PNG asset
		 * named after iconName, then the pixel rows; a newly built bitmap is passed through
		 * prepareBitmap and then cached.
		 */
		public Bitmap loadBitmap() throws IOException {
			if (this.bitmap == null) {

				WeakReference<Bitmap> ref = bitmapCache.get(this.iconId);
				if (ref != null) {
					this.bitmap = ref.get();
					if (this.bitmap != null) {
						return this.bitmap;
					}
				}

				if (this.iconName != null && this.iconName.length() > 0) {
					String name = String.format("garminimg/icons/icon_%s.png", this.iconName);
					InputStream is = RenderUtils.getContext().getAssets().open(name);
					this.bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} else if (pixels != null) {
					// Width comes from the first row, so pixels needs at least one row and each
					// row must hold at least that many values.
					this.bitmap = Bitmap
							.createBitmap(pixels[0].length, pixels.length, Bitmap.Config.ARGB_8888);
					final int width = pixels[0].length;
					for (int y = 0; y < pixels.length; y++) {
						bitmap.setPixels(pixels[y], 0, width, 0, y, width, 1);
					}
				}

				this.bitmap = RenderUtils.prepareBitmap(this.bitmap);
				WeakReference<Bitmap> iconRef = new WeakReference<Bitmap>(this.bitmap);
				bitmapCache.put(this.iconId, iconRef);

			}

			return this.bitmap;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}
	
	/**
	 * Visibility uses mode and an inclusive rangeMin to rangeMax window, which starts as GLOBAL
	 * over 0 to 100; it does not depend on zoomMin or zoomMax.
	 */
	static class ZoomedItem {

		private final String name;

		private DisplayMode mode;
		private int zoomMin;
		private int zoomMax;
		private int rangeMin;
		private int rangeMax;

		public ZoomedItem(int level, String name, int iconId) {
			this.zoomMax = iconId;
			this.zoomMin = level;
			this.name = name;
			
			this.mode = DisplayMode.GLOBAL;
			this.rangeMin = 0;
			this.rangeMax = 100;
		}

		public void setZoomMin(int zoomMin) {
			this.zoomMin = zoomMin;
		}

		/**
		 * Both ends are inclusive, so with the default range zoom 100 is visible and 101 is not;
		 * in mode NEVER both checks return false.
		 */
		public boolean isGlobalVisible(int currentZoom) {
			return mode == DisplayMode.GLOBAL && isInRange(currentZoom);
		}

		public boolean isHandleVisible(int currentZoom) {
			return mode == DisplayMode.HANDLE && isInRange(currentZoom);
		}

		private boolean isInRange(int currentZoom) {
			return currentZoom >= rangeMin && currentZoom <= rangeMax;
		}

		public void setMode(DisplayMode newMode) {
			this.mode = newMode;
		}

		public void setRange(int min, int max) {
			this.rangeMin = min;
			this.rangeMax = max;
		}

		public int getZoomMax() {
			return zoomMax;
		}

		public void setZoomMax(int zoomMax) {
			this.zoomMax = zoomMax;
		}
	}

	public static class IconItem extends ZoomedItem {

		private final ItemIcon icon;

		public ItemIcon getIcon() {
			return icon;
		}

		public IconItem(int level, String name, ItemIcon icon, int iconId, int zoomoffset) {
			// zoomMax is the sum, so iconId 4 and zoomoffset 2 give 6.
			super(level, name, iconId + zoomoffset);
			this.icon = icon;
		}
	}

	public enum PairOrder {
		FIRST, SECOND,
	}

	public enum DisplayMode {

		NEVER,

		HANDLE,

		GLOBAL
	}

	public static BitmapItem getBitmapIcon(int iconId, int zoom) {
		return iconFactory.getBitmapIcon(iconId, zoom);
	}

	public static IconItem getItemIcon(int iconSet, ZoomLevels zoomLevels) {
		return iconFactory.getItemIcon(iconSet, zoomLevels);
	}

	public static IconItem getItem(int iconSet) {
		return iconFactory.getItem(iconSet);
	}

	public static Paint haloPaint, textPaint;
	static {
		haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		haloPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		haloPaint.setStrokeWidth(4.0f);
		haloPaint.setTextSize(RenderUtils.getTextSize());
		haloPaint.setColor(Color.WHITE);

		// textPaint copies the halo's anti-aliasing and text size, then drops the stroke and turns
		// black, so both paints share one text size.
		textPaint = new Paint(haloPaint);
		textPaint.setStrokeWidth(0.0f);
		textPaint.setColor(Color.BLACK);
	}

	/**
	 * Assigned after the paint block because static initializers run in textual order.
	 */
	private static final IconFactory iconFactory = IconFactory.getInstance();
}
