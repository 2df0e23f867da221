package o

import android.view.View

/**
 * Shows in [root] either the content view [contentId] or, when there is nothing to show, the
 * empty-state text (`text_view_empty`).
 */
class ContentStateHelper(private val root: View, contentId: Int) {

    private val content: View = root.findViewById(contentId)

    private val empty: View? = root.findViewById(com.dradenia.locus.core.R.id.text_view_empty)

    fun showContent() {
        content.visibility = View.VISIBLE
        empty?.visibility = View.GONE
    }

    fun showEmpty() {
        content.visibility = View.GONE
        empty?.visibility = View.VISIBLE
    }
}
