package o

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

/**
 * A page of the point screen ([WaypointActivity]) under the names its pages of the point detail
 * use: [getLayoutId] is its layout, [onCreateContent] fills it once made, [onShown] runs each time
 * the page comes to front, [onCreateMenu] and [onMenuItemSelected] serve the options menu. It keeps
 * no values of the point to store.
 */
abstract class PointDetailTab : WaypointActivity.WaypointFragment() {

    abstract fun getLayoutId(): Int

    abstract fun onCreateContent(savedInstanceState: Bundle?)

    open fun onShown() {}

    /** True if the screen may leave [previousState] for another mode. */
    open fun allowStateChange(previousState: WaypointScreen.WPT_MODE): Boolean = true

    /** Back press on the page; true if the screen may go back. */
    open fun onBack(canGoBack: Boolean): Boolean = canGoBack

    open fun onCreateMenu(menu: Menu, inflater: MenuInflater) {}

    open fun onMenuItemSelected(item: MenuItem): Boolean = false

    override fun getLayoutResId(): Int = getLayoutId()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateContent(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        onShown()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        onCreateMenu(menu, inflater)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        onMenuItemSelected(item) || super.onOptionsItemSelected(item)

    override fun restoreValues(savedInstanceState: Bundle?) {}

    override fun applyMode(mode: WaypointScreen.WPT_MODE): Boolean = false

    override fun storeValues(forceUpdate: Boolean): Boolean = true
}
