package o

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Drawables of bitmaps.
 */
object DrawableFactory {

    /** [bitmap] as a drawable of the app's resources. */
    @JvmStatic
    fun create(bitmap: Bitmap): Drawable = BitmapDrawable(AppContext.context.resources, bitmap)
}
