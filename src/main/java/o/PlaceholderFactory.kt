package o

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

/**
 * Picture shown in an image view while its image loads ([ImageLoader]).
 */
object PlaceholderFactory {

    /** A plain light grey area. */
    fun create(context: Context): Drawable = ColorDrawable(Color.LTGRAY)
}
