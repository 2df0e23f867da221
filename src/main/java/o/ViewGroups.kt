package o

import app.ViewUtils

import android.view.ViewGroup

/**
 * Helpers for view groups.
 */
object ViewGroups {

    /**
     * Removes all children of [group]; with [release] their views are released too.
     */
    fun removeAll(group: ViewGroup?, release: Boolean) {
        if (group == null) return
        if (release) {
            for (i in 0 until group.childCount) {
                ViewUtils.unbindViews(group.getChildAt(i), false)
            }
        }
        group.removeAllViews()
    }
}
