package o

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Access to the images of the app's resources.
 */
object ImageResources {

    /**
     * Image of the drawable resource [resId].
     */
    fun getImage(resId: Int): Image = Image(resId)

    /**
     * One drawable resource.
     */
    class Image(val resId: Int) {

        /**
         * A new drawable of the resource, `null` if it doesn't exist.
         */
        fun getDrawable(): Drawable? = ContextCompat.getDrawable(AppContext.context, resId)
    }
}
