package o

import androidx.annotation.DrawableRes

/**
 * Item of a [MenuButton]'s menu.
 */
sealed class MenuItem(val title: UiText) {

    /** Item with a check box, [checked] now; a click gives the new state to [onChange]. */
    class Check(title: UiText, val checked: Boolean, val onChange: (Boolean) -> Unit) : MenuItem(title)

    /** Item with an [icon] that runs [onClick]. */
    class Action(@DrawableRes val icon: Int, title: UiText, val onClick: () -> Unit) : MenuItem(title)
}
