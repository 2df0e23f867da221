/*
 * Stand-in for the analytics service that counts the app's use (events sent to the app maker's
 * analytics, such as the size of a downloaded elevation file): the service is not in this build.
 * An event is only written to the log.
 */
package o

import app.Logger4

object UsageAnalytics {

    /** The event [name] with the [size] of its data and the [length] of its name. */
    fun track(name: String, size: Long, length: Int) {
        Logger4.d("UsageAnalytics", "track($name, $size, $length)")
    }
}
