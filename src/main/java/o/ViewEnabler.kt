package o

import android.view.View
import android.view.ViewGroup

/** Enables, disables and empties view trees. */
object ViewEnabler {

    /** Enable [view] and, for a group, all views inside it. */
    fun setViewEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            setChildrenEnabled(view, enabled, true)
        }
    }

    /** Enable the children of [group]; with [recursive] also the children of nested groups. */
    fun setChildrenEnabled(group: ViewGroup, enabled: Boolean, recursive: Boolean) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            child.isEnabled = enabled
            if (recursive && child is ViewGroup) {
                setChildrenEnabled(child, enabled, true)
            }
        }
    }

    /** Remove all children of [group]; with [recursive] nested groups are emptied first. */
    fun clearChildren(group: ViewGroup, recursive: Boolean) {
        if (recursive) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is ViewGroup) {
                    clearChildren(child, true)
                }
            }
        }
        group.removeAllViews()
    }
}
