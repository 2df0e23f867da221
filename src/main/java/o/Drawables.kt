package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Drawables of the app's resources, and bitmaps drawn from them.
 */
object Drawables {

    /** Drawable of the resource [resId]. */
    @JvmStatic
    fun get(resId: Int): Drawable = ContextCompat.getDrawable(AppContext.context, resId)
            ?: throw IllegalArgumentException("no drawable $resId")

    /**
     * [drawable] with bounds of [size] px in its longer side and its own aspect ratio; null for
     * no drawable.
     */
    @JvmStatic
    fun withSize(drawable: Drawable?, size: Int): Drawable? {
        if (drawable == null) {
            return null
        }
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        if (w <= 0 || h <= 0 || w == h) {
            drawable.setBounds(0, 0, size, size)
        } else if (w > h) {
            drawable.setBounds(0, 0, size, size * h / w)
        } else {
            drawable.setBounds(0, 0, size * w / h, size)
        }
        return drawable
    }

    /** [drawable] drawn into a bitmap of its intrinsic size (1 px when it has none). */
    @JvmStatic
    fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
}
