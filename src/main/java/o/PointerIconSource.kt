package o

import android.view.PointerIcon

/**
 * Pointer source of a ready [PointerIcon] (for example one made from a bitmap).
 */
class PointerIconSource(private val icon: PointerIcon) : PointerSource {

    /** The icon to show. */
    fun pointerIcon(): PointerIcon = icon
}
