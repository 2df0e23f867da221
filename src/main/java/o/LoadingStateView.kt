package o

import android.view.View
import android.view.ViewGroup

/**
 * Loading state of a screen part: the view [contentId] inside [root] stays hidden until it holds
 * content.
 */
class LoadingStateView(root: View, contentId: Int) {

    /** The view whose content is loaded. */
    private val content: View = root.findViewById(contentId)

    /** Shows the content view once it holds views, hides it while it is empty. */
    fun update() {
        val empty = content is ViewGroup && content.childCount == 0
        content.visibility = if (empty) View.GONE else View.VISIBLE
    }
}
