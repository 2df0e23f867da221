package o

import android.app.Activity
import app.Logger4

/**
 * Steps of the user's navigation between the screens.
 */
object NavigationTracker {

    /** The toolbar's back (home) button of [activity] was pressed. */
    fun onBackPressed(activity: Activity) {
        Logger4.d("NavigationTracker", "onBackPressed(" + activity.javaClass.simpleName + ")")
    }
}
