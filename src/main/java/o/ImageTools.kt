package o

import android.graphics.Bitmap

/** Sizing of the images that marker styles carry. */
object ImageTools {

    /** The size (px) an icon image is drawn at: the icon size of [IconLoader.getIconConfig]. */
    val iconSize: Int
        get() = IconLoader.getIconConfig().getSize()

    /** [source] scaled to [width] pixels wide, its height in the same proportion. */
    fun resizeToWidth(source: Bitmap, width: Int): Bitmap {
        val w = maxOf(1, width)
        val h = maxOf(1, source.height * w / maxOf(1, source.width))
        return BitmapTools.scale(source, w, h) ?: source
    }
}
