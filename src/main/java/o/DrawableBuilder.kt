package o

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Builds drawables of the app's resources, optionally tinted.
 */
object DrawableBuilder {

    /**
     * Builder of the drawable [res].
     */
    @JvmStatic
    fun create(@DrawableRes res: Int): Builder = Builder(res)

    /**
     * Builder of one drawable: set its tint, then [build] it.
     */
    class Builder(@DrawableRes private val res: Int) {

        // tint of the drawable, none when null
        private var tint: ColorStateList? = null

        /**
         * Tint the drawable with [tint].
         */
        fun setTint(tint: ColorStateList): Builder {
            this.tint = tint
            return this
        }

        /** Tint the drawable with the colour [color]. */
        fun tint(color: Int): Builder = setTint(ColorStateList.valueOf(color))

        /**
         * The drawable, a copy of its own (tinting it leaves other uses of the resource as they are).
         */
        fun build(): Drawable {
            val drawable = ContextCompat.getDrawable(AppContext.context, res)
                    ?: throw IllegalArgumentException("drawable $res not found")
            val result = DrawableCompat.wrap(drawable.mutate())
            tint?.let { DrawableCompat.setTintList(result, it) }
            return result
        }
    }
}
