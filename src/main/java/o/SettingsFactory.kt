/*
 * Dual-pane settings screen that pairs FolderListFragment as the list with one SubSettingsFragment
 * per selected folder, passing the folder's id, title resource and icon as arguments.
 */
package o

import android.os.Bundle
import androidx.fragment.app.Fragment

class SettingsFactory : DualPaneFragment() {
    companion object

    override fun createListPanel(): ExpandableListPanel = FolderListFragment()

    override fun createFragment(item: DualAdapterItemSub): Fragment = createSettings(item)

    override fun duration(): Int {
        // value is resolved through a reflective call
        val floatValue = try {
            // Loads a class by name, calls its static read(float) method with 300.0f and truncates
            // the Float result to Int; for example, 299.7 becomes 299.
            Class.forName("o.access\$300").getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 300.0f) as Float
        } catch (e: Throwable) {
            // The reflection wrapper is unwrapped, so callers see the exception thrown inside read
            // itself.
            throw e.cause ?: e
        }
        return floatValue.toInt()
    }

    override fun tag(): String = "SETTINGS"

    protected fun createSettings(selectedItem: DualAdapterItemSub): ActionItemFragment {
        val fragment = SubSettingsFragment()

        // The item's data must be a FolderItem, as FolderListFragment.buildItems sets it;
        // otherwise the cast throws.
        val folder = selectedItem.data!! as FolderItem
        val args = Bundle()
        args.putInt("id", folder.id)
        args.putInt("titleRes", folder.titleRes)
        args.putInt("icon", folder.icon)
        fragment.setArgs(args)

        return fragment
    }
}
