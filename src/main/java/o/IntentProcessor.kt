package o

import android.app.Activity
import android.content.Intent
import app.LinkHandler

/**
 * Actions other apps send to the main screen: a link or a file to view, or data shared with
 * the app, go to [LinkHandler].
 */
object IntentProcessor {

    fun process(activity: Activity, intent: Intent) {
        val host = activity as? AppActivity
        when (intent.action) {
            Intent.ACTION_VIEW -> LinkHandler.handleActionView(host, intent)
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> LinkHandler.handleActionSend(host, intent)
        }
    }
}
