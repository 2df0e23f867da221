/*
 * Holds one ButtonsBar entry: its id, icon, title, optional size, enabled flag, and click and
 * long-click handlers that do nothing unless supplied.
 */
package o

import android.view.View

class ButtonsBarButton(
    val id: Long = 0,
    val icon: Int,
    val title: CharSequence,
    val size: ButtonsBar.ButtonParams? = null,
    val onClick: (View) -> Unit = {},
    val onLongClick: (View) -> Unit = {},
    val enabled: Boolean = true
) {
    override fun toString(): String =
        "ButtonsBarButton [id: $id, icon: $icon, title: $title, size: $size, onClick: $onClick, onLongClick: $onLongClick, enabled: $enabled]"
}
