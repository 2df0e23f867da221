/*
 * Predicate that matches an Item whose action equals the held label's action.
 */
package o

import kotlin.jvm.internal.Lambda

internal class MenuItemSelectedFilter(private val label: SelectedLabel) : Lambda<Boolean>(1), Function1<Item, Boolean> {
    override fun invoke(receiver: Item): Boolean = receiver.action() == label.action()
}
