package common

import android.content.Context

/**
 * @param context Android context
 */
class ContextTask(private val context: Context) : TaskRegistry.Task {
}
