package o

import android.graphics.drawable.Drawable

/**
 * Sizing of icons drawn in lists: the drawable's bounds are set to an icon size, keeping its
 * proportions.
 */
object DrawableScaler {

    /** [drawable] with bounds of the medium icon size ([IconSize.MEDIUM]) on its longer side. */
    fun scale(drawable: Drawable): Drawable {
        val size = IconSize.MEDIUM.pixels
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        if (w <= 0 || h <= 0) {
            drawable.setBounds(0, 0, size, size)
        } else {
            val ratio = size.toFloat() / maxOf(w, h)
            drawable.setBounds(0, 0, maxOf(1, (w * ratio).toInt()), maxOf(1, (h * ratio).toInt()))
        }
        return drawable
    }
}
