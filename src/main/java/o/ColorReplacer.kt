package o

import android.graphics.Bitmap
import android.graphics.Color

fun Bitmap.replaceColor(source: Int, target: Int): Bitmap {
    // Every pixel is held in memory at once. For example, 1000×1000 pixels takes 4 MB of ints.
    val intArray = IntArray(width * height)
    getPixels(intArray, 0, width, 0, 0, width, height)
    // A mutable bitmap is changed in place and returned. An immutable one produces a new ARGB_8888
    // copy, and every pixel is written into it below.
    val bitmap = if (isMutable) {
        this
    } else {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    for (i in intArray.indices) {
        // Only an exact match on the full ARGB value is replaced, so the alpha that is kept is
        // always the alpha of source.
        if (source == intArray[i]) {
            // keep the pixel's alpha, take the target's color channels
            intArray[i] = Color.argb(
                ColorHelper.alpha(intArray[i]),
                ColorHelper.red(target),
                ColorHelper.green(target),
                ColorHelper.blue(target)
            )
        }
    }

    bitmap.setPixels(intArray, 0, width, 0, 0, width, height)
    return bitmap
}
