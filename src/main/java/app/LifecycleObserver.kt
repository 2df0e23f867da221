package app

import android.app.Activity
import android.os.Bundle
import o.ActivityBase

/**
 * Counts started activities: the application resumes with the first started one and pauses when
 * the last one stops.
 */
class LifecycleObserver : LifecycleHandler {

    // number of started activities
    private var started = 0

    override fun isInForeground(): Boolean = started > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityRegistry.register(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        started++
        if (started == 1) {
            (activity.application as? BaseApplication)?.onResume()
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (activity is ActivityBase) {
            (activity.application as? AppConfig.Hooks)?.onActivityStopped(activity)
        }
        started = maxOf(0, started - 1)
        if (started == 0) {
            (activity.application as? BaseApplication)?.onPause()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        ActivityRegistry.unregister(activity)
    }
}
