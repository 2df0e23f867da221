package o

import android.content.Context

/**
 * Holder of the application context, set when the application starts.
 */
object ContextHolder {

    /**
     * Context of the application.
     */
    lateinit var context: Context
}
