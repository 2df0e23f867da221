/*
 * Sets a view's pointer icon from a PointerSource: the icon it supplies, a system icon of its
 * type, or else the default system icon.
 */
package o

import android.view.PointerIcon
import android.view.View

object PointerIconHelper {
    fun apply(view: View, component: PointerSource) {
        val icon: PointerIcon = when (component) {
            is PointerIconSource -> {
                component.pointerIcon()
            }
            is SystemPointerSource -> {
                PointerIcon.getSystemIcon(view.context, component.type())
            }
            else -> {
                PointerIcon.getSystemIcon(view.context, PointerIcon.TYPE_DEFAULT)
            }
        }
        // Skips the setter when the icon is already equal.
        if (view.getPointerIcon() != icon) {
            view.setPointerIcon(icon)
        }
    }
}
