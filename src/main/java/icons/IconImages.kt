package icons

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import o.AppContext
import o.IconSize
import o.ScreenMetrics

/*
 * Images of the icons IconBuilder makes: alpha, size, rounded corners and tint, under the names
 * IconBuilder calls.
 */

/** The drawable drawn into a bitmap of its bounds' size (its intrinsic size without bounds). */
internal fun Drawable.asBitmap(): Bitmap =
    if (bounds.isEmpty) toBitmap() else toBitmap(bounds.width(), bounds.height())

/** The bitmap as a drawable of the app's resources. */
internal fun Bitmap.asDrawable(): Drawable = BitmapDrawable(AppContext.get().resources, this)

internal fun Drawable.withTint(color: Int): Drawable =
    DrawableCompat.wrap(mutate()).also { DrawableCompat.setTint(it, color) }

internal fun Drawable.withTintList(list: android.content.res.ColorStateList): Drawable =
    DrawableCompat.wrap(mutate()).also { DrawableCompat.setTintList(it, list) }

/** Appends [drawable] (in its bounds) as one character, with [text] after it when given. */
internal fun SpannableStringBuilder.appendDrawable(drawable: Drawable, text: CharSequence?, flags: Int): SpannableStringBuilder {
    val start = length
    append(" ")
    setSpan(ImageSpan(drawable), start, length, if (flags == 0) Spanned.SPAN_EXCLUSIVE_EXCLUSIVE else flags)
    text?.let { append(it) }
    return this
}

internal object ImageUtils {

    /** [alpha] from 0 (clear) to 1 (opaque). */
    fun drawableWithAlpha(drawable: Drawable, alpha: Float): Drawable =
        drawable.mutate().also { it.alpha = (alpha * 255).toInt().coerceIn(0, 255) }

    fun bitmapWithAlpha(bitmap: Bitmap, alpha: Float): Bitmap {
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, 0f, 0f, Paint().also { it.alpha = (alpha * 255).toInt().coerceIn(0, 255) })
        return out
    }

    /** The drawable's bounds set to the square of [size]. */
    fun resize(drawable: Drawable, size: IconSize): Drawable {
        val px = ScreenMetrics.dpToPx(size.dp).toInt()
        drawable.setBounds(0, 0, px, px)
        return drawable
    }

    fun createDrawable(bitmap: Bitmap): Drawable = bitmap.asDrawable()

    /** [bitmap] scaled to [height] pixels, its width in proportion; as it is when already so high. */
    fun scaleToHeight(bitmap: Bitmap, height: Int): Bitmap {
        if (height <= 0 || bitmap.height <= 0 || bitmap.height == height) return bitmap
        val width = maxOf(1, Math.round(bitmap.width.toFloat() * height / bitmap.height))
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}

internal object BitmapUtils {

    /** A copy of [bitmap] with its corners rounded by [radius] px. */
    fun roundCorners(bitmap: Bitmap, radius: Float): Bitmap {
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(out).drawRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radius, radius, paint)
        return out
    }
}
