package o

/**
 * An action of [MenuRegistry] with the numeric ID it is registered under, as the settings of the
 * functions panel list it.
 */
class Action(val id: Long, val item: MainMenuItem)

/** Row of a list showing this action: its title and icon, the action itself as the row's tag. */
fun Action.toSpinnerItem(): SpinnerItem = SpinnerItem(id) {
    setTitle(item.titleRes)
    setIconRes(item.iconRes)
    tag = this@toSpinnerItem
}
