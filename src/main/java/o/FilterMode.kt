package o

import android.graphics.PorterDuff

/**
 * The modes a colour filter blends its colour with: the ordinals of Android's [PorterDuff.Mode].
 */
object FilterMode {

    /** The colour shows only where the drawing is (SRC_IN): a tint. */
    val defaultMode: Int = PorterDuff.Mode.SRC_IN.ordinal
}
