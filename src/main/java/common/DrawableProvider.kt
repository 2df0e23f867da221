package common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import o.AppContext
import o.ResourceUtils

/**
 * Drawables from the forms an icon is given in: a drawable, a drawable resource ID or a bitmap.
 */
object DrawableProvider {

    /** Drawable of [icon], `null` for a form it doesn't know or a missing resource. */
    @JvmStatic
    fun getDrawable(icon: Any?): Drawable? = when (icon) {
        is Drawable -> icon
        is Int -> if (icon != 0) ResourceUtils.getDrawable(icon) else null
        is Bitmap -> BitmapDrawable(AppContext.context.resources, icon)
        else -> null
    }
}
