/*
 * Records a Boolean choice for one label by swapping out any earlier Item for the same action, so
 * that action has a single entry afterwards.
 */
package o

import kotlin.jvm.internal.Lambda

internal class MenuItemSelected(private val label: SelectedLabel, private val selection: ValueState<ObservableList<Item>>) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(z: Boolean) {
        // Removing first keeps duplicates out; without this step, each call would add a further
        // Item for the same action.
        BackupRestoreActivity.selectionOf(selection).removeAll(MenuItemSelectedFilter(label))
        BackupRestoreActivity.selectionOf(selection).add(Item(label.action(), z))
    }
}
