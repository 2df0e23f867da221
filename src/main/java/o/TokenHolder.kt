/*
 * Creates one ActivityState when the object is first used and returns that same instance on every
 * read.
 */
package o

object TokenHolder {
    private val state: ActivityState = TogglePreference.createState()
    val activityState: ActivityState get() = state
}
