package o

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment

/**
 * Activity that hosts the app's fragments and dialogs (the main screen among them).
 */
abstract class HostActivity : CoreActivity() {

    // action of the fragment last shown by showFragment, 0 for none
    private var currentActionId = 0

    /**
     * Shows [dialog] under [tag], when the activity is still able to hold it.
     */
    fun showDialog(dialog: DialogFragment, tag: String) {
        showDialogFragment(dialog, tag)
    }

    /** Dismisses the dialog shown under [tag], if any. */
    open fun dismissDialog(tag: String) {
        (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    /** True when the screen is open to pick an item, which then goes to [onItemSelected]. */
    open fun isSelectionMode(): Boolean = false

    /** Item picked in selection mode. */
    open fun onItemSelected(item: FragmentArgs) {}

    /** Called before the detail shown beside a list is removed. */
    open fun onBeforeDetailDestroy() {}

    /** Action of the fragment shown by [showFragment], 0 before any. */
    fun getCurrentActionId(): Int = currentActionId

    /** Fragment shown in the screen's content now, null for none. */
    fun getCurrentFragment(): Fragment? =
        supportFragmentManager.findFragmentById(android.R.id.content)

    /** Shows [fragment] for [actionId] in place of the screen's content; back returns to it. */
    fun showFragment(actionId: Int, fragment: Fragment) {
        currentActionId = actionId
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** Action mode shown now, null for none. */
    var actionMode: androidx.appcompat.view.ActionMode? = null
        private set

    /** [mode] was started ([started]) or has ended. */
    fun updateActionMode(mode: androidx.appcompat.view.ActionMode?, started: Boolean) {
        actionMode = if (started) mode else null
    }

    override fun onSupportActionModeStarted(mode: androidx.appcompat.view.ActionMode) {
        super.onSupportActionModeStarted(mode)
        updateActionMode(mode, true)
    }

    override fun onSupportActionModeFinished(mode: androidx.appcompat.view.ActionMode) {
        super.onSupportActionModeFinished(mode)
        updateActionMode(mode, false)
    }

    /** Goes one step back, as the back button does. */
    fun navigateBack() = AppActions.close(this)

    /** Dual screen of the tab [tabId], null when it isn't open. */
    fun getDualScreenFragment(tabId: Long): DualScreenFragment? =
        supportFragmentManager.fragments
            .filterIsInstance<DualScreenFragment>()
            .firstOrNull { it.tabId == tabId }

    /** Folder (or item) the screen was asked to show once its list is up, -1 for none. */
    var requestedId: Long = -1L

    /** True when lists show their detail beside them (dual screen). */
    val isDualScreenMode: Boolean
        get() = DualScreenFragment.isDualScreenAllowed(this)

    /** Place picked from a list of places: its [path] and [title]. */
    open fun onItemSelected(path: String?, title: String?) {}

    /** Tab ID of the dual screen shown now ([getCurrentFragment]), -1 when none is. */
    fun getCurrentTab(): Long = (getCurrentFragment() as? DualScreenFragment)?.tabId ?: -1L

    /**
     * Where lists show the details of their items: 1 in their own screen (right panel or in
     * place of the list), as this host does; other modes show them in [getDetailFragment].
     */
    open fun getDisplayMode(): Int = 1

    /** Detail the host shows in a panel of its own, null when it has none (as this host). */
    open fun getDetailFragment(): Fragment? = null
}
