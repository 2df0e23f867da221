package o

import android.content.Context

/**
 * What a [Logger3] is initialized with: the application's context.
 */
class LoggerContext(val context: Context)
