package o

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Brings drawables to the size of an [ImageSize].
 */
object DrawableResizer {

    /**
     * The [drawable] drawn into a bitmap of the width and height of [size], as a drawable whose
     * bounds are that size.
     */
    fun applyScanner(drawable: Drawable, size: ImageSize): Drawable {
        val resized = BitmapDrawable(AppContext.context.resources, toBitmap(drawable, size))
        resized.setBounds(0, 0, size.width, size.height)
        return resized
    }
}
