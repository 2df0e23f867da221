package o

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens links in the app that handles them (a web browser).
 */
object LinkActions {

    /** Opens [url]; nothing happens when no app handles it. */
    fun open(context: Context?, url: String?) {
        if (context == null || url.isNullOrEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            DebugLog.warn("open($url), $e")
        }
    }
}
