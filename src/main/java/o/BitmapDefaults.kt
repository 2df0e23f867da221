package o

import android.graphics.Bitmap

/**
 * Bitmaps shown where no other can be had.
 */
object BitmapDefaults {

    /** Picture shown for a missing image ([ImageUtils.EMPTY_BITMAP]). */
    val emptyBitmap: Bitmap?
        get() = ImageUtils.EMPTY_BITMAP
}
