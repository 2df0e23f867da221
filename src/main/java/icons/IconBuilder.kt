/*
 * Loads a drawable resource and turns it into a tinted, resized, faded or corner-rounded Drawable
 * or Bitmap, then places it on image views, text views or spannable text. The configuration
 * methods store values and return this for chaining. build and toBitmap both go through
 * loadDrawable, which loads the resource, fixes the density and bounds, tints, and resizes to the
 * scanner, in that order. build switches to the bitmap path whenever a corner radius is set. The
 * apply methods may fill in a default scanner, and that value stays on the builder for later
 * builds.
 */
package icons

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.security.InvalidParameterException
import o.AppContext
import o.DrawableLoader
import o.IconSize
import o.ScreenMetrics as ScreenSize

/**
 * Simple icon builder.
 */
class IconBuilder private constructor(block: (IconBuilder.() -> Unit)?) {

    /**
     * Zero means no tint; when a colour is also set, tintList is ignored.
     */
    @ColorInt
    private var tintColor: Int = 0
    private var tintList: ColorStateList? = null

    /**
     * Zero leaves the alpha untouched rather than making the icon transparent.
     */
    private var alpha: Float = 0f

    private var scanner: IconSize? = null

    private var cornerRadius: Float = 0f

    @DrawableRes
    private var resId = -1

    /**
     * Runs before create assigns resId, so block only sets options.
     */
    init {
        block?.invoke(this)
    }

    fun tint(@ColorInt color: Int): IconBuilder {
        tintColor = color
        return this
    }

    fun tint(colorList: ColorStateList): IconBuilder {
        tintList = colorList
        return this
    }

    fun withScanner(scanner: IconSize?): IconBuilder {
        this.scanner = scanner
        return this
    }

    fun withCornerRadius(radius: Float): IconBuilder {
        this.cornerRadius = radius
        return this
    }

    fun withAlpha(alpha: Float): IconBuilder {
        this.alpha = alpha
        return this
    }

    private fun hasResId() = resId > 0

    private fun context() = AppContext.get()

    /**
     * With a corner radius, the result is the rounded bitmap from toBitmap (alpha included).
     * Otherwise the loaded drawable is returned, faded only when alpha is non-zero.
     */
    fun build(): Drawable {
        return when {
            cornerRadius > 0f -> {
                toBitmap()
                    .asDrawable()
            }
            hasResId() -> {
                loadDrawable().let { drawable ->
                    if (alpha != 0f) {
                        ImageUtils.drawableWithAlpha(drawable, alpha)
                    } else {
                        drawable
                    }
                }
            }
            else -> throw IllegalArgumentException("Unable to create drawable")
        }
    }

    /**
     * Order: load and tint, rasterise, apply alpha, then round the corners.
     */
    fun toBitmap(): Bitmap {
        return when {
            hasResId() -> loadDrawable().asBitmap()
                .let { bitmap ->
                    if (alpha != 0f) {
                        ImageUtils.bitmapWithAlpha(bitmap, alpha)
                    } else {
                        bitmap
                    }
                }.let { bitmap ->
                    if (cornerRadius > 0f) {
                        BitmapUtils.roundCorners(bitmap, cornerRadius)
                    } else {
                        bitmap
                    }
                }
            else -> throw IllegalArgumentException("Unable to create bitmap")
        }
    }

    private fun loadDrawable(): Drawable {
        // A null load becomes IllegalArgumentException. BitmapDrawables get the screen density so
        // their intrinsic size, used for the bounds next, matches the display.
        return (DrawableLoader.load(resId)
            ?: throw IllegalArgumentException("Unable to create drawable")).apply {
            if (this is BitmapDrawable) {
                bitmap.density = ScreenSize.densityDpi()
            }

            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }.let { drawable ->
            when {
                tintColor != 0 -> drawable.withTint(tintColor)
                tintList != null -> drawable.withTintList(tintList!!)
                else -> drawable
            }
        }.let { drawable ->
            scanner?.let {
                // Resizing happens only when a scanner was set.
                ImageUtils.resize(drawable, it)
            } ?: drawable
        }
    }

    fun applyTo(imageView: ImageView) {
        // A FloatingActionButton defaults to IconSize.DEFAULT, and the field keeps that value.
        if (scanner == null && imageView is FloatingActionButton) {
            scanner = IconSize.DEFAULT
        }
        // Without a tint list the icon is rasterised first; with one, build keeps a Drawable so
        // the colours can follow view states, unless a corner radius forces a bitmap.
        when (tintList) {
            null -> imageView.setImageDrawable(
                ImageUtils.createDrawable(
                    toBitmap()
                )
            )
            else -> imageView.setImageDrawable(build())
        }
    }

    fun applyTo(container: View, @IdRes viewId: Int) {
        // A missing view is ignored; a view that is not an ImageView throws
        // InvalidParameterException.
        container.findViewById<View?>(viewId)?.apply {
            if (this is ImageView) {
                applyTo(this)
            } else {
                throw InvalidParameterException("View ${toString()} not supported")
            }
        }
    }

    fun applyStart(target: TextView) {
        // setCompoundDrawables uses the drawable's existing bounds, which loadDrawable sets, so a
        // scanner is defaulted here.
        if (scanner == null) {
            scanner = IconSize.DEFAULT
        }
        target.setCompoundDrawables(build(), null, null, null)
    }

    fun applyEnd(target: TextView) {
        if (scanner == null) {
            scanner = IconSize.DEFAULT
        }
        target.setCompoundDrawables(null, null, build(), null)
    }

    /* Same as [tint], [withScanner], [applyTo] and [applyStart], under the names the callers use. */
    fun withTint(@ColorInt color: Int): IconBuilder = tint(color)
    fun withColor(@ColorInt color: Int): IconBuilder = tint(color)
    fun setColor(@ColorInt color: Int): IconBuilder = tint(color)
    fun toDrawable(): Drawable = build()
    fun withSize(size: IconSize?): IconBuilder = withScanner(size)
    fun size(size: IconSize?): IconBuilder = withScanner(size)
    fun into(imageView: ImageView) = applyTo(imageView)
    fun into(container: View, @IdRes viewId: Int) = applyTo(container, viewId)
    fun applyTo(target: TextView) = applyStart(target)

    fun insertInto(spannableShi: SpannableStringBuilder) {
        spannableShi.appendDrawable(build(), null, 0)
    }

    companion object {

        @JvmOverloads
        fun create(@DrawableRes resId: Int, block: (IconBuilder.() -> Unit)? = null): IconBuilder {
            return IconBuilder(block).apply {
                // A zero id is replaced by a library empty-drawable resource, so hasResId passes
                // for it.
                this.resId = if (resId != 0) resId else com.dradenia.android.library.core.R.drawable.var_empty
            }
        }

        /** Same as [create]. */
        fun from(@DrawableRes resId: Int): IconBuilder = create(resId)
        fun fromResource(@DrawableRes resId: Int): IconBuilder = create(resId)
    }
}
