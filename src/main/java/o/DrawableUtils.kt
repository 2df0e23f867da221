package o

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/** Drawable conversions and tinting. */
object DrawableUtils {

    fun toDrawable(bitmap: Bitmap): Drawable =
            BitmapDrawable(ResourceUtils.resources, bitmap)

    /** [drawable] with its bounds set to its own size, ready to be drawn; the same instance. */
    fun prepare(drawable: Drawable): Drawable {
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    /** Tinted copy of [drawable]; null stays null. */
    fun tint(drawable: Drawable?, @ColorInt color: Int): Drawable? {
        if (drawable == null) {
            return null
        }
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }
}
