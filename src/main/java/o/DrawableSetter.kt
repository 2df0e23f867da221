package o

import android.graphics.drawable.Drawable

/**
 * Every setter takes a nullable drawable, so implementations must accept null.
 */
interface DrawableSetter {

    /**
     * Set primary drawable.
     *
     * @param drawable drawable to use.
     */
    fun setPrimary(drawable: Drawable?)

    /**
     * Set secondary drawable.
     *
     * @param drawable drawable to use.
     */
    fun setSecondary(drawable: Drawable?)

    /**
     * Set main drawable.
     *
     * @param drawable drawable to use.
     */
    fun setDrawable(drawable: Drawable?)
}
