/*
 * Adapts a floating ActionMode.Callback2 to an ActionModeDelegate. Each menu callback is forwarded
 * to the delegate, and the delegate's content rectangle is reported as the region the floating
 * toolbar should avoid.
 */
package o

import android.graphics.Rect
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View

class ActionModeCallback(
    private val delegate: ActionModeDelegate,
) : ActionMode.Callback2() {

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = delegate.onActionItemClicked(mode, item)

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = delegate.onCreateActionMode(mode, menu)

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = delegate.onPrepareActionMode(mode, menu)

    /**
     * The mode argument is not passed on, because the delegate's destroy handler takes no
     * parameters.
     */
    override fun onDestroyActionMode(mode: ActionMode?) = delegate.onDestroyActionMode()

    override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
        with(delegate.contentRect()) {
            // The delegate's float edges are truncated toward zero by toInt, so a left of 12.9
            // becomes 12; when outRect is null, nothing is written.
            outRect?.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        }
    }
}
