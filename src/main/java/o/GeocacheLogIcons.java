package o;

import android.graphics.Bitmap;

import com.dradenia.locus.core.R;

import app.BitmapCache;

/**
 * Helper class for log icons.
 */
public class GeocacheLogIcons {

    /**
     * Size 0 loads the bitmap at its natural size; only positive sizes are scaled.
     */
    public static Bitmap foundIt() {
        return loadIcon(R.drawable.gc_log_found_it, 0);
    }

    public static Bitmap didntFindIt() {
        return loadIcon(R.drawable.gc_log_didnt_find_it, 0);
    }

    public static Bitmap writeNote() {
        return loadIcon(R.drawable.gc_log_write_note, 0);
    }

    public static Bitmap magnifier(int size) {
        return loadIcon(R.drawable.var_magnifier, size);
    }

    private static Bitmap loadIcon(int drawableResId, int size) {
        // The cache key is the drawable id alone, so only natural-size bitmaps are cached;
        // scaled bitmaps are loaded on every call.
        Bitmap bitmap = size > 0 ? null : BitmapCache.INSTANCE.get(drawableResId);

        if (bitmap == null) {
            // load icon
            if (size > 0) {
                bitmap = ImageUtils.getScaledBitmap(drawableResId, size);
            } else {
                bitmap = ImageUtils.getBitmap(drawableResId);
            }

            // save result
            if (size <= 0) {
                BitmapCache.INSTANCE.put(drawableResId, bitmap);
            }
        }

        return bitmap;
    }
}
