package o

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** Builds icon drawables from resources: `IconFactory.get(R.drawable.x).tint(color).build()`. */
object IconFactory {

    fun get(@DrawableRes resId: Int): Builder = Builder(resId)

    /** This factory, as Java callers reach it. */
    @JvmField
    val instance: IconFactory = this

    /** Same as [get]. */
    fun getIcon(@DrawableRes resId: Int): Builder = get(resId)

    /** Same as [get]: `IconFactory.icon(R.drawable.x).build()`. */
    fun icon(@DrawableRes resId: Int): Builder = get(resId)

    /** Same as [get]: `IconFactory.create(R.drawable.x).tint(color).toBitmap()`. */
    fun create(@DrawableRes resId: Int): Builder = get(resId)

    /** Same as [get]: `IconLoader.fromRes(R.drawable.x).size(IconSize.DEFAULT).toDrawable()`. */
    fun fromRes(@DrawableRes resId: Int): Builder = get(resId)

    /** Same as [get]: `ImageBuilder.from(R.drawable.x).tint(color).build()`. */
    fun from(@DrawableRes resId: Int): Builder = get(resId)

    /** Same as [get]: `DrawableBuilder.of(R.drawable.x).tint(color).build()`. */
    fun of(@DrawableRes resId: Int): Builder = get(resId)

    /** Same as [get]: `IconFactory.fromResource(R.drawable.x).tint(color).size(IconSize.DEFAULT).into(view)`. */
    fun fromResource(@DrawableRes resId: Int): Builder = get(resId)

    /** Same as [get]: `IconFactory.load(R.drawable.x).tint(color).into(view)`. */
    fun load(@DrawableRes resId: Int): Builder = get(resId)

    class Builder(@DrawableRes private val resId: Int) {

        @ColorInt
        private var tintColor = 0

        // size of the icon in dp, NaN to keep its own size
        private var sizeDp = Float.NaN

        fun tint(@ColorInt color: Int): Builder {
            tintColor = color
            return this
        }

        /** Same as [tint]. */
        fun color(@ColorInt color: Int): Builder = tint(color)

        /** Same as [tint]. */
        fun setColor(@ColorInt color: Int): Builder = tint(color)

        /** Same as [toBitmap]. */
        fun bitmap(): Bitmap = toBitmap()

        /** Same as [toBitmap]. */
        fun buildBitmap(): Bitmap = toBitmap()

        /** Icon of the given [size] (its bounds), instead of its own size. */
        fun size(size: IconSize): Builder {
            sizeDp = size.dp
            return this
        }

        fun build(): Drawable {
            val drawable = ResourceUtils.getDrawable(resId)
                    ?: throw Resources.NotFoundException("Drawable resource ID #0x" + Integer.toHexString(resId))
            val result = if (tintColor == 0) drawable else DrawableUtils.tint(drawable, tintColor)!!
            if (!sizeDp.isNaN()) {
                val px = (sizeDp * ResourceUtils.resources.displayMetrics.density).toInt()
                result.setBounds(0, 0, px, px)
            }
            return result
        }

        /** Same as [build]. */
        fun toDrawable(): Drawable = build()

        /** Same as [build]. */
        fun getDrawable(): Drawable = build()

        /** Show the icon in [view]. */
        fun into(view: ImageView) {
            view.setImageDrawable(build())
        }

        /** Show the icon at the start of the text of [view]. */
        fun applyTo(view: TextView) {
            val drawable = build()
            if (sizeDp.isNaN()) view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            else view.setCompoundDrawablesRelative(drawable, null, null, null)
        }

        /** The icon drawn into a bitmap of its own size (1 px where it has none). */
        fun toBitmap(): Bitmap {
            val drawable = build()
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth.coerceAtLeast(1),
                    drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }
}
