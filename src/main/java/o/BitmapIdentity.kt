/*
 * Bitmap transform that returns its argument itself, applying no change.
 */
package o

import android.graphics.Bitmap

object BitmapIdentity : ((Bitmap) -> Bitmap) {
    override fun invoke(bitmap: Bitmap): Bitmap = bitmap
}
