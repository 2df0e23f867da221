/*
 * Replaces every pixel whose ARGB value exactly equals source, alpha included, with target's color
 * channels. The bitmap itself is changed when mutable; otherwise a new ARGB_8888 bitmap is
 * returned.
 */
package o

import android.graphics.Bitmap
import android.graphics.Color

fun Bitmap.replaceColor(source: Int, target: Int): Bitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    // An immutable source still gets a full copy, because setPixels below writes the whole pixel
    // array into the new bitmap.
    val bitmap = if (isMutable) {
        this
    } else {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    for (i in pixels.indices) {
        if (source == pixels[i]) {
            // keep the pixel's alpha, take the target's color channels
            pixels[i] = Color.argb(
                ColorHelper.alpha(pixels[i]),
                ColorHelper.red(target),
                ColorHelper.green(target),
                ColorHelper.blue(target)
            )
        }
    }

    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    return bitmap
}
