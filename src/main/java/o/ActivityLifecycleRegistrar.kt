/*
 * Hooks the application's activity lifecycle so each created activity is reported to
 * ActivityTracker, and registers those callbacks at most once per process.
 */
package o

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.ActivityTracker
import java.util.concurrent.atomic.AtomicBoolean

object ActivityLifecycleRegistrar {

    private val registered = AtomicBoolean(false)

    @JvmStatic
    fun register(context: Context) {
        // getAndSet lets only the first call register, even when several calls arrive
        // concurrently.
        if (registered.getAndSet(true)) return
        val app = context.applicationContext as Application
        app.registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }

    class LifecycleCallbacks : ActivityCallbacksAdapter() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            ActivityTracker.onCreated(activity)
        }
    }
}
