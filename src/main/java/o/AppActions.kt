package o

import app.ActivityRegistry

/**
 * Actions on the application as a whole.
 */
object AppActions {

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
}
