/*
 * Extends DrawableSetter with read access to the current drawable.
 */
package o

import android.graphics.drawable.Drawable

interface DrawableHolder : DrawableSetter {
    val drawable: Drawable
}
