/*
 * Top-level helpers that move images between Bitmap and Drawable, tint drawables, apply a fixed
 * color-matrix adjustment, pad, trim transparent borders and scale. Most results are new ARGB_8888
 * bitmaps drawn from the source through a Canvas, so the source is left untouched. Two exceptions
 * return the source itself: cropImage when there is nothing to trim, and scaleTo when no scaling
 * is needed. asBitmap and asDrawable are shorthand for the conversions without an ImageSize.
 */
package o

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import app.Logger4

/**
 * Returns a new bitmap; the source is only read.
 */
fun adjust(source: Bitmap): Bitmap {
    return adjustColors(source)
}

/**
 * Bounds are set to the intrinsic size so the drawable draws at its natural size before any
 * layout; with a null configScanner the plain drawable is returned.
 */
fun toDrawable(bitmap: Bitmap, configScanner: ImageSize? = null): Drawable {
    val drawable = BitmapDrawable(AppContext.context.resources, bitmap)
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

    return configScanner?.let { DrawableResizer.applyScanner(drawable, it) }
            ?: drawable
}

fun toBitmap(drawable: Drawable, configScanner: ImageSize? = null): Bitmap {
    // Size is chosen in order: an explicit ImageSize, then current bounds if both sides are
    // positive, then intrinsic size if both are positive, else 1x1. For example, empty bounds with
    // an intrinsic width of -1 fall through to 1x1, since createBitmap rejects non-positive sizes.
    val bitmap = configScanner?.let { Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888) }
        ?: if (drawable.bounds.width() > 0 && drawable.bounds.height() > 0) {
            Bitmap.createBitmap(drawable.bounds.width(), drawable.bounds.height(), Bitmap.Config.ARGB_8888)
        } else if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

    val canvas = Canvas(bitmap)
    // The caller's drawable keeps these new bounds after the call; they make the drawing fill the
    // whole canvas.
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

fun tint(drawable: Drawable, color: Int): Drawable {
    // mutate keeps the tint from reaching other drawables that share the same constant state;
    // callers must use the returned wrapper, not the original.
    val tinted = DrawableCompat.wrap(drawable.mutate())
    DrawableCompat.setTint(tinted, color)
    // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
    DrawableCompat.setTintMode(tinted, PorterDuff.Mode.SRC_IN)
    tinted.invalidateSelf()
    return tinted
}

fun tintList(drawable: Drawable, colorStates: ColorStateList): Drawable {
    // Same steps as tint, but the color follows the drawable's state through the ColorStateList.
    val tinted = DrawableCompat.wrap(drawable.mutate())
    DrawableCompat.setTintList(tinted, colorStates)
    DrawableCompat.setTintMode(tinted, PorterDuff.Mode.SRC_IN)
    tinted.invalidateSelf()
    return tinted
}

private fun adjustColors(source: Bitmap): Bitmap {
    val dest = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
    val paint = Paint()
    // The parameters are fixed, so every call applies the same matrix.
    val tailor = ColorMatrixFactory.create(75.0f, -100.0f, 0.0f, 0)
    paint.colorFilter = ColorMatrixColorFilter(tailor)
    val canvas = Canvas(dest)
    canvas.drawBitmap(source, 0.0f, 0.0f, paint)
    return dest
}

/**
 * Equal padding on every side: a 100x50 source with size 8 gives 116x66.
 */
fun pad(source: Bitmap, size: Int): Bitmap {
    return padBitmap(source, size, size, size, size)
}

fun padBitmap(source: Bitmap, left: Int, top: Int, right: Int, bottom: Int): Bitmap {
    // The new bitmap starts fully transparent, and the source is drawn offset by left and top, so
    // the added margins stay transparent.
    val dest = Bitmap.createBitmap(source.width + left + right,
            source.height + top + bottom, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(dest)
    canvas.drawBitmap(source, left.toFloat(), top.toFloat(), PixelUtils.paint())
    return dest
}

fun cropImage(source: Bitmap): Bitmap {
    val width = source.width
    val height = source.height
    // The Rect starts inverted (left=width, top=height, right=0, bottom=0), so the first visible
    // pixel pulls every side in; right and bottom end up as the last visible column and row,
    // inclusive.
    val bounds = Rect(width, height, 0, 0)
    for (x in 0 until width) {
        for (y in 0 until height) {
            val pixel = source.getPixel(x, y)
            // Any nonzero alpha counts as content, even a nearly invisible pixel.
            if (PixelUtils.alpha(pixel) != 0) {
                if (x < bounds.left) bounds.left = x
                if (x > bounds.right) bounds.right = x
                if (y < bounds.top) bounds.top = y
                if (y > bounds.bottom) bounds.bottom = y
            }
        }
    }

    // Reached when no pixel has alpha: for a transparent 10x10 image, left stays 10 and right
    // stays 0.
    if (bounds.right < bounds.left || bounds.bottom < bounds.top) {
        val logConfig = LogCategory.default
        // The warning is emitted only when the default category allows WARN priority.
        if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logConfig, null), "cropImage(), nothing to crop, returning default image")
        }
        return source
    }

    if (bounds.width() == width && bounds.height() == height) {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logConfig, null), "cropImage(), image completely empty, returning default image")
        }
        return source
    }

    // The +1 is needed because right and bottom are inclusive: content in columns 3..7 gives
    // width() 4 but needs 5 pixels.
    val targetBitmap = Bitmap.createBitmap(bounds.width() + 1, bounds.height() + 1, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(targetBitmap)
    // Negative offsets put the first content pixel at (0,0), and everything outside the target is
    // clipped away.
    canvas.drawBitmap(source, -bounds.left.toFloat(), -bounds.top.toFloat(), null)
    return targetBitmap
}

fun scaleToWidth(source: Bitmap, scaleToWidth: Int): Bitmap {
    // Keeps the aspect ratio with truncating integer math: 200x150 scaled to width 100 gives
    // height 75.
    val newHeight = source.height * scaleToWidth / source.width
    return scaleTo(source, scaleToWidth, newHeight)
}

fun scaleTo(source: Bitmap, width: Int, height: Int): Bitmap {
    // Only the width is compared; the source object itself comes back when width is not positive
    // or already matches. Otherwise createScaledBitmap builds a filtered copy.
    return if (width <= 0 || source.width == width) {
        source
    } else Bitmap.createScaledBitmap(source, width, height, true)
}

fun asBitmap(drawable: Drawable): Bitmap {
    return toBitmap(drawable)
}

fun asDrawable(bitmap: Bitmap): Drawable {
    return toDrawable(bitmap)
}
