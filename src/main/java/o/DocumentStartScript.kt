package o

import android.app.Activity
import android.view.View

/**
 * The part of a screen its content (a fragment) goes in, the view [frameId] of [activity]: hidden
 * until the screen knows it has content to show, then [show]n.
 */
class DocumentStartScript(activity: Activity, frameId: Int) {

    private val frame: View = activity.findViewById(frameId)

    init {
        frame.visibility = View.INVISIBLE
    }

    /** Shows the content part. */
    fun show() {
        frame.visibility = View.VISIBLE
    }
}
