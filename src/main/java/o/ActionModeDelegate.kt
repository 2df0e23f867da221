package o

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.compose.ui.geometry.Rect

/**
 * Receiver of the calls of a floating text action mode: the menu's creation, preparation, item
 * clicks and end, and the bounds of the content the toolbar floats over.
 */
interface ActionModeDelegate {

    fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean

    fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean

    fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean

    fun onDestroyActionMode()

    /**
     * The content's bounds, in the view's coordinates.
     */
    fun contentRect(): Rect
}
