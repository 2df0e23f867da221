/*
 * Holds a view group, a root view and optional bottom-bar collaborators, and looks up child views
 * under the root view, casting each to whatever view type the caller expects.
 */
package o

import android.view.View
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

class BottomBarViews(
    private val group: ViewGroup,
    private val view: View,
    val state: ItemState?,
    val script: Callbacks?,
    val fab: FloatingActionButton?,
    private val extendedFab: ExtendedFloatingActionButton?,
    val config: Config?
) {

    fun getViewGroup(): ViewGroup = group

    fun getRootView(): View = view

    /**
     * The cast is unchecked because T is erased, so asking for the wrong view type fails only
     * later, where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        val found: View = view.findViewById(id)
        return found as T
    }
}
