package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import java.io.ByteArrayOutputStream

/**
 * Helpers for scaling bitmaps and turning them into bytes.
 */
object BitmapTools {

    /**
     * Scale [src] to [width] x [height] with filtering; returns [src] itself when the size already
     * matches.
     */
    fun scale(src: Bitmap?, width: Int, height: Int): Bitmap? {
        if (src == null || width <= 0 || height <= 0) {
            return src
        }
        if (src.width == width && src.height == height) {
            return src
        }
        return Bitmap.createScaledBitmap(src, width, height, true)
    }

    /**
     * Scale [src] so that its longer side is [size] pixels, keeping its proportions.
     */
    fun resize(src: Bitmap?, size: Int): Bitmap? {
        if (src == null || src.width <= 0 || src.height <= 0) {
            return src
        }
        val ratio = size.toFloat() / maxOf(src.width, src.height)
        return scale(src, maxOf(1, (src.width * ratio).toInt()), maxOf(1, (src.height * ratio).toInt()))
    }

    /** Same as [resize]: the longer side of [src] becomes [size] pixels. */
    fun scale(src: Bitmap?, size: Int): Bitmap? = resize(src, size)

    /**
     * The drawable resource [resId] drawn into a bitmap of its own size; null when it has none.
     */
    fun getBitmap(@DrawableRes resId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(AppContext.context, resId) ?: return null
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            return null
        }
        return drawable.toBitmap()
    }

    /**
     * Draw the drawable resource [resId] at its own size over the bottom right corner of [bitmap]
     * (which must be mutable).
     */
    fun drawOver(bitmap: Bitmap, @DrawableRes resId: Int) {
        val over = getBitmap(resId) ?: return
        Canvas(bitmap).drawBitmap(over, (bitmap.width - over.width).toFloat(),
            (bitmap.height - over.height).toFloat(), null)
    }

    /**
     * Encode [bitmap] as PNG bytes.
     */
    fun toBytes(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /**
     * Decode bytes written by [toBytes] (or any encoded image) back to a bitmap; null when [data]
     * is null, empty or no image.
     */
    fun fromBytes(data: ByteArray?): Bitmap? {
        if (data == null || data.isEmpty()) {
            return null
        }
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    /** Color of map items that have no icon of their own to take one from. */
    fun defaultColor(): Int = android.graphics.Color.RED

    /**
     * The color most of [bitmap] shows: its pixels averaged (the bitmap scaled down to one pixel);
     * [defaultColor] when there is no bitmap.
     */
    fun dominantColor(bitmap: Bitmap?): Int {
        if (bitmap == null) {
            return defaultColor()
        }
        val pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true)
        val color = pixel.getPixel(0, 0)
        if (pixel !== bitmap) {
            pixel.recycle()
        }
        return color
    }

    /** A copy of [bitmap] painted in [color] where it isn't transparent; null without a bitmap. */
    fun tint(bitmap: Bitmap?, color: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        paint.colorFilter = android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN)
        android.graphics.Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    /** [bitmap] cut to a circle with a [border] px wide ring of [color] around it. */
    fun circle(bitmap: Bitmap, border: Int, color: Int): Bitmap {
        val size = minOf(bitmap.width, bitmap.height) + 2 * border
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.shader = android.graphics.BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP,
                android.graphics.Shader.TileMode.CLAMP).apply {
            setLocalMatrix(android.graphics.Matrix().apply {
                setTranslate(border - (bitmap.width - size + 2 * border) / 2f,
                        border - (bitmap.height - size + 2 * border) / 2f)
            })
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - border, paint)
        return result
    }

    /** The paint bitmaps are drawn with. */
    fun bitmapPaint(): android.graphics.Paint = PaintStyles.bitmapPaint()
}
