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
        // The cache key is the drawable id alone, so later calls get whatever bitmap was first
        // stored for that id.
        Bitmap bitmap = BitmapCache.INSTANCE.get(drawableResId);

        if (bitmap == null) {
            // load icon
            if (size > 0) {
                bitmap = ImageUtils.getScaledBitmap(drawableResId, size);
            } else {
                bitmap = ImageUtils.getBitmap(drawableResId);
            }

            // save result
            BitmapCache.INSTANCE.put(drawableResId, bitmap);
        }

        return bitmap;
    }
}
