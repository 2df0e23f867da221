package o

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Starts a screen from any context: from a context that is no activity the screen opens in a new
 * task.
 */
object ElementLauncher {

    fun launch(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
