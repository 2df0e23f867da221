package o

import android.app.Activity
import android.view.View

/**
 * Views of an activity's window.
 */
object ActivityViewUtils {

    /**
     * The view holding the activity's content (`android.R.id.content`): its layout reacts to the
     * soft keyboard, and its root view spans the window.
     */
    @JvmStatic
    fun getContentView(activity: Activity): View = activity.findViewById(android.R.id.content)
}
