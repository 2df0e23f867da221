package o

/**
 * An activity that tells whether the user can see it now.
 */
interface ActivityVisibility {

    /**
     * `true` while the activity is started (shown, also when paused behind a dialog).
     */
    fun isActivityVisible(): Boolean
}
