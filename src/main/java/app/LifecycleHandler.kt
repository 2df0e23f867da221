package app

import android.app.Application

/**
 * Handler of the activities' lifecycle, registered by the application.
 */
interface LifecycleHandler : Application.ActivityLifecycleCallbacks {

    /**
     * `true` while at least one activity of the application is started.
     */
    fun isInForeground(): Boolean
}
