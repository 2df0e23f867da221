package o

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/** Builds icon drawables from resources: `IconFactory.get(R.drawable.x).tint(color).build()`. */
object IconFactory {

    fun get(@DrawableRes resId: Int): Builder = Builder(resId)

    /** Same as [get]: `IconFactory.icon(R.drawable.x).build()`. */
    fun icon(@DrawableRes resId: Int): Builder = get(resId)

    class Builder(@DrawableRes private val resId: Int) {

        @ColorInt
        private var tintColor = 0

        fun tint(@ColorInt color: Int): Builder {
            tintColor = color
            return this
        }

        fun build(): Drawable {
            val drawable = ResourceUtils.getDrawable(resId)
                    ?: throw Resources.NotFoundException("Drawable resource ID #0x" + Integer.toHexString(resId))
            return if (tintColor == 0) drawable else DrawableUtils.tint(drawable, tintColor)!!
        }
    }
}
