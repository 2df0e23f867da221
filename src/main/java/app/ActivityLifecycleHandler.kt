/*
 * Receives every activity lifecycle callback, writes an optional verbose log line, and posts the
 * matching Lifecycle.Event as an AppEvents.ActivityEvent through dispatch. It also keeps
 * ActivityTracker pointing at an ActivityBase: creation, start and resume each track the activity.
 * Destruction clears the tracker only while the destroyed activity is still the tracked one.
 * Creation also runs ContextSetup on the activity after its ON_CREATE event is posted.
 */
package app
import o.AppSettings

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import o.ActivityBase
import o.LogCategory
import o.LogFormatter
import o.LogLevel

internal class ActivityLifecycleHandler : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The message is built only when logging is on and the default category's minimum priority
        // is VERBOSE or lower; the printed id is this handler's hash code, not the activity's.
        if (AppSettings.logging.enabled) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(logger, null), "onActivityCreated($activity, $savedInstanceState), id:${hashCode()}")
            }
        }
        dispatch(activity, Lifecycle.Event.ON_CREATE)
        ContextSetup.instance.setUp(activity)
        when (activity) {
                is ActivityBase -> ActivityTracker.track(activity)
                else -> {}
            }
    }

    override fun onActivityStarted(activity: Activity) {
        if (AppSettings.logging.enabled) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(logger, null), "onActivityStarted($activity), id:${hashCode()}")
            }
        }
        dispatch(activity, Lifecycle.Event.ON_START)

        // Tracking again on start and resume lets an ActivityBase that returns to the front become
        // current again, not only one that was just created.
        if (activity is ActivityBase) ActivityTracker.track(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        if (AppSettings.logging.enabled) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(logger, null), "onActivityResumed($activity), id:${hashCode()}")
            }
        }
        dispatch(activity, Lifecycle.Event.ON_RESUME)

        if (activity is ActivityBase) ActivityTracker.track(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (AppSettings.logging.enabled) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
                // Pause only logs and posts; the tracked activity stays as it is, and the log
                // shows it next to this activity's finishing and window-active flags.
                Logger4.v(LogFormatter.format(logger, null), "onActivityPaused($activity), current: ${ActivityTracker.getCurrent()}, finishing: ${activity.isFinishing}, active: ${activity.window.isActive}, id: ${hashCode()}")
            }
        }
        dispatch(activity, Lifecycle.Event.ON_PAUSE)
    }

    override fun onActivityStopped(activity: Activity) {
        if (AppSettings.logging.enabled) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(logger, null), "onActivityStopped($activity), id:${hashCode()}")
            }
        }
        dispatch(activity, Lifecycle.Event.ON_STOP)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (AppSettings.logging.enabled) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
                Logger4.v(LogFormatter.format(logger, null), "onActivityDestroyed($activity), id:${hashCode()}")
            }
        }
        dispatch(activity, Lifecycle.Event.ON_DESTROY)

        // The comparison keeps a newer tracked activity in place when an older one is destroyed
        // after it.
        if (ActivityTracker.getCurrent() == activity) ActivityTracker.track(null)
    }

    /**
     * Each callback except onActivitySaveInstanceState posts exactly one event here.
     */
    private fun dispatch(activity: Activity, event: Lifecycle.Event) {
        AppEvents.post(AppEvents.ActivityEvent(activity, event))
    }
}
