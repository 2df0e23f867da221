package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Scaling of bitmaps and loading of image files at a requested size (the calls IconCache makes as BitmapUtils). */
object BitmapUtils {

    /** Size [toBitmap] draws at unless told otherwise: that of a list item's icon. */
    @JvmField
    val DEFAULT_OPTIONS: common.ImageSize = common.ImageSize.ICON

    /** [src] scaled to [width] pixels wide, keeping its aspect ratio. */
    @JvmStatic
    fun scaleToWidth(src: Bitmap?, width: Int): Bitmap? {
        if (src == null || width <= 0 || src.width <= 0) return src
        if (src.width == width) return src
        val height = maxOf(1, Math.round(src.height.toFloat() * width / src.width))
        return Bitmap.createScaledBitmap(src, width, height, true)
    }

    /** [src] scaled to [width] x [height] pixels. */
    @JvmStatic
    fun resize(src: Bitmap?, width: Int, height: Int): Bitmap? {
        if (src == null || width <= 0 || height <= 0) return src
        if (src.width == width && src.height == height) return src
        return Bitmap.createScaledBitmap(src, width, height, true)
    }

    /**
     * Image file [path] decoded so that its longer side is about [size] pixels: subsampled by powers
     * of two, then with [exact] scaled to exactly [size]. `null` when the file can't be decoded.
     */
    @JvmStatic
    fun loadBitmap(path: String, size: Int, exact: Boolean): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        if (size > 0) {
            while (longer / (sample * 2) >= size) sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        if (!exact || size <= 0 || maxOf(bitmap.width, bitmap.height) == size) return bitmap
        val ratio = size.toFloat() / maxOf(bitmap.width, bitmap.height)
        return resize(bitmap, maxOf(1, Math.round(bitmap.width * ratio)), maxOf(1, Math.round(bitmap.height * ratio)))
    }

    /** Image [file] decoded to about [size] pixels on its longer side (see the other loadBitmap). */
    fun loadBitmap(file: java.io.File, exact: Boolean, size: Int, orientation: Int): Bitmap? = loadBitmap(file.absolutePath, size, exact)

    /** [bitmap] as JPEG of [quality] (0-100). */
    fun compress(bitmap: Bitmap, quality: Int): ByteArray =
        java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()

    /** Draws [drawable] into a new square bitmap of the given [size]. */
    fun toBitmap(drawable: android.graphics.drawable.Drawable, size: common.ImageSize): Bitmap {
        val px = size.pixels()
        val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        val old = android.graphics.Rect(drawable.bounds)
        drawable.setBounds(0, 0, px, px)
        drawable.draw(canvas)
        drawable.bounds = old
        return bitmap
    }

    /** Size of the image [file] (outWidth, outHeight) without decoding it; `null` when unreadable. */
    @JvmStatic
    fun readBounds(file: java.io.File): BitmapFactory.Options? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        return if (options.outWidth > 0 && options.outHeight > 0) options else null
    }

    /** [src] scaled to [size] px wide, its height kept in proportion. */
    @JvmStatic
    fun scale(src: Bitmap?, size: Int): Bitmap? = scaleToWidth(src, size)
}
