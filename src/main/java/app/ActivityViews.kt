package app

import android.app.Activity
import android.view.View

/**
 * Views of an activity's window.
 */
object ActivityViews {

    /** The top view of the activity's window (its decor view), parent of all its content. */
    fun root(activity: Activity): View = activity.window.decorView
}
