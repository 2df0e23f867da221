package app

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Weak references to the activities that are alive in the application.
 */
object ActivityRegistry {

    // registered activities
    private val activities = ArrayList<WeakReference<Activity>>()

    /**
     * Register a created activity.
     */
    @Synchronized
    fun register(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    /**
     * Remove a destroyed activity.
     */
    @Synchronized
    fun unregister(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
    }

    /**
     * Activities that are still alive.
     */
    @Synchronized
    fun getAll(): List<Activity> = activities.mapNotNull { it.get() }

    /**
     * Remove all activity references.
     */
    @Synchronized
    fun clear() {
        activities.clear()
    }
}
