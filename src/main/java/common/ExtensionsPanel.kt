package common

import android.text.util.Linkify
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import o.Attachments

/**
 * Rows of the links, e-mails and attachments of [extra] at the end of [parent] (replacing the rows
 * of an earlier refresh); [editable] rows stay plain text, the others open their link.
 */
class ExtensionsPanel(extra: Attachments, parent: ViewGroup, editable: Boolean) {
    init {
        val panel = parent.findViewWithTag<LinearLayout>(TAG) ?: LinearLayout(parent.context).also {
            it.orientation = LinearLayout.VERTICAL
            it.tag = TAG
            parent.addView(it)
        }
        panel.removeAllViews()
        for (type in Attachments.Type.values()) for (item in extra.list(type)) {
            panel.addView(TextView(parent.context).apply {
                text = item.label() ?: item.value()
                if (!editable) Linkify.addLinks(this, Linkify.ALL)
            })
        }
    }

    private companion object {
        const val TAG = "track_extensions"
    }
}
