package common

import o.MainMenuItem
import o.MenuRegistry
import o.SpinnerItem

/**
 * Row of a list for the registered action [item]: its ID, title, icon and description; null if
 * [item] is not registered.
 */
fun createListItem(item: MainMenuItem): SpinnerItem? {
    val id = MenuRegistry.idOf(item) ?: return null
    return SpinnerItem(id).apply {
        setTitle(item.titleRes)
        if (item.iconRes != 0) setIconRes(item.iconRes)
        if (item.descRes != -1) setDescription(item.descRes)
    }
}
