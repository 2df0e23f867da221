package o

import android.app.Activity
import android.content.Context

/**
 * Tells when no dialog may be shown on a context.
 */
object DialogBlocker {

    /** True when [context] is an activity that is finishing or gone, so it can't show a dialog. */
    @JvmStatic
    fun isBlocked(context: Context): Boolean =
        context is Activity && (context.isFinishing || context.isDestroyed)
}
