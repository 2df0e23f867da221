/*
 * Sealed base for image sources, each reporting its progress and a drawable.
 */
package o

import android.graphics.drawable.Drawable

sealed class ImageSource {

    abstract fun progress(): Progress

    abstract fun drawable(): Drawable
}
