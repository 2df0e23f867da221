package app

import android.content.Context

/**
 * Collection of the usage events of the application; events are kept only while collecting.
 */
object Analytics {

    /** `true` while events are collected. */
    @Volatile
    var isCollecting = false
        private set

    fun start(context: Context) {
        isCollecting = true
    }

    fun pause(context: Context) {
        isCollecting = false
    }

    fun stop(context: Context) {
        isCollecting = false
    }

    /** Record the event [name]; nothing is sent from this build (no analytics service). */
    fun logEvent(name: String) {
        Logger4.d("Analytics", "logEvent($name)")
    }
}
