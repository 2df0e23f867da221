package o

import app.ActivityRegistry

/**
 * Actions on the application as a whole.
 */
object AppActions {

    /** Loads the main map's content again (drawn anew). */
    @JvmStatic
    fun startLoading() = AppContext.mapContent().redraw()

    /**
     * Finish the application's inner activities: every living activity except the main one.
     */
    fun finishActivities() {
        val main = AppCore.getMainActivity()
        for (activity in ActivityRegistry.getAll()) {
            if (activity !== main && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    /** A task started on [activity] was stopped before its end: the user is told. */
    fun onTaskInterrupted(activity: android.app.Activity) {
        activity.runOnUiThread { ErrorLogger.showToast(com.dradenia.locus.core.R.string.task_interrupted) }
    }

    /**
     * Close the shown step of [activity] as the back button does: the fragment on its back stack,
     * or the screen itself (back to the one below, e.g. the map).
     */
    fun close(activity: androidx.activity.ComponentActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
