/*
 * Defines map icon types and shared drawing paints, and hands out icons through a registry
 * singleton. The static block sets up a white anti-aliased fill paint, derives a black outline
 * paint from it, then fetches the registry that the factory methods delegate to. BitmapIcon builds
 * its image lazily from a packaged PNG or an in-memory pixel grid, scales it, and shares it
 * through a weak cache keyed by the full id. Icon holds the priority, visibility mode and
 * inclusive zoom range.
 */
package o;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class IconLibrary {
    public static final int IVORY = Color.rgb(255, 255, 240);
    public static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public static Paint outlinePaint;
    private static final IconRegistry registry;

    public enum Style {
        FIRST,
        SECOND
    }

    public enum Visibility {
        NEVER,
        HANDLE,
        GLOBAL
    }

    public static class BitmapIcon extends Icon {
        /**
         * Shared by every BitmapIcon and keyed by the full id, so instances with the same id reuse
         * one bitmap; the weak references let a bitmap be collected once no icon holds it in its
         * own field.
         */
        private static final android.util.SparseArray<WeakReference<android.graphics.Bitmap>> cache = new android.util.SparseArray<>();
        private String assetName;
        private android.graphics.Bitmap bitmap;
        private final boolean flagged;
        private final int index;
        private final int key;
        /**
         * Row-major ARGB values, one array per row, read only when no asset name is set.
         */
        private int[][] pixels;

        /**
         * The base id gets the key shifted right by 8 bits, index keeps the low 8 bits, and
         * priority is offset by 256: key 0x1234 with priority 5 gives base id 0x12, index 0x34 and
         * priority 261.
         */
        public BitmapIcon(int id, String name, String assetName, boolean flagged, int priority) {
            super(id >> 8, name, priority + 256);
            this.key = id;
            this.index = id & 255;
            this.assetName = assetName;
            this.bitmap = null;
            this.flagged = flagged;
        }

        public boolean isFlagged() {
            return this.flagged;
        }

        /**
         * Tries the instance field, then the weak cache, and only then builds; a cache entry whose
         * bitmap was collected falls through to a rebuild. Scaling happens before caching, so both
         * lookups return the scaled bitmap.
         */
        public android.graphics.Bitmap getBitmap() throws IOException {
            if (this.bitmap == null) {
                WeakReference<android.graphics.Bitmap> wbmp = cache.get(this.key);
                if (wbmp != null) {
                    this.bitmap = wbmp.get();
                    if (this.bitmap != null) {
                        return this.bitmap;
                    }
                }
                if (this.assetName == null || this.assetName.length() <= 0) {
                    if (this.pixels != null) {
                        this.bitmap = android.graphics.Bitmap.createBitmap(this.pixels[0].length, this.pixels.length, android.graphics.Bitmap.Config.ARGB_8888);
                        int width = this.pixels[0].length;
                        // Copies one row per call with a stride equal to the first row's length,
                        // so each row needs at least that many entries.
                        for (int row = 0; row < this.pixels.length; row++) {
                            this.bitmap.setPixels(this.pixels[row], 0, width, 0, row, width, 1);
                        }
                    }
                } else {
                    InputStream stream = Dimens.context().getAssets().open(String.format("garminimg/icons/icon_%s.png", this.assetName));
                    this.bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                }
                this.bitmap = Dimens.scaleBitmap(this.bitmap);
                cache.put(this.key, new WeakReference<>(this.bitmap));
            }
            return this.bitmap;
        }
    }

    public static class PathIcon extends Icon {
        private final PathRenderer pathRenderer;

        public PathRenderer getPathRenderer() {
            return this.pathRenderer;
        }

        /**
         * Unlike BitmapIcon, the id is kept whole and the priority is the sum of the last two
         * arguments.
         */
        public PathIcon(int id, String name, PathRenderer pathRenderer, int eta, int priorityBump) {
            super(id, name, eta + priorityBump);
            this.pathRenderer = pathRenderer;
        }
    }

    static class Icon {
        private int priority;
        private int id;
        private final String name;
        private Visibility visibility;
        private int minZoom;
        private int maxZoom;

        /**
         * New icons are globally visible from zoom 0 to 100 inclusive until setVisibility or
         * setZoomRange change that.
         */
        public Icon(int id, String name, int priority) {
            this.priority = priority;
            this.id = id;
            this.name = name;
            this.visibility = Visibility.GLOBAL;
            this.minZoom = 0;
            this.maxZoom = 100;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * An icon set to NEVER fails both this and isVisibleHandle at every zoom.
         */
        public boolean isVisibleGlobal(int zoom) {
            return this.visibility == Visibility.GLOBAL && inZoomRange(zoom);
        }

        public boolean isVisibleHandle(int zoom) {
            return this.visibility == Visibility.HANDLE && inZoomRange(zoom);
        }

        private boolean inZoomRange(int zoom) {
            return zoom >= this.minZoom && zoom <= this.maxZoom;
        }

        public void setVisibility(Visibility vis) {
            this.visibility = vis;
        }

        public void setZoomRange(int minZoom2, int maxZoom2) {
            this.minZoom = minZoom2;
            this.maxZoom = maxZoom2;
        }

        public int getPriority() {
            return this.priority;
        }

        public void setPriority(int priority2) {
            this.priority = priority2;
        }
    }

    static {
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(4.0f);
        fillPaint.setTextSize(Dimens.textSize());
        fillPaint.setColor(Color.WHITE);
        // Copied after the fill paint is configured so the outline inherits its style and text
        // size; only width and color are then overridden.
        outlinePaint = new Paint(fillPaint);
        outlinePaint.setStrokeWidth(0.0f);
        outlinePaint.setColor(Color.BLACK);
        registry = IconRegistry.instance();
    }

    public static BitmapIcon bitmapIcon(int id, int priority) {
        return registry.bitmapIcon(id, priority);
    }

    public static PathIcon pathIcon(int id, PathRenderer render) {
        return registry.pathIcon(id, render);
    }

    public static PathIcon pathIcon(int id) {
        return registry.pathIcon(id);
    }
}
