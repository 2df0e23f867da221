package o

/**
 * This holds an action to run against a CoreActivity, optionally only while the app is active.
 */
data class LocusAction(
    /** Flag if to run action only in case that the app is active */
    val appActive: Boolean,
    /** Action to run */
    val action: (BaseActivity) -> Unit
)
