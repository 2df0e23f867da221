package app

import android.content.Intent
import android.net.Uri

/**
 * Google Maps intents sent to this app: a "google.navigation:q=..." link is turned into the
 * "geo:0,0?q=..." form the link handlers read. (Written from LinkHandler's use; guess.)
 */
object GoogleIntentUtil {

    fun fixGoogleMapsIntent(intent: Intent) {
        val data = intent.dataString ?: return
        if (data.startsWith("google.navigation:")) {
            val q = data.substringAfter("q=", "").substringBefore("&")
            if (q.isNotEmpty()) {
                intent.data = Uri.parse("geo:0,0?q=$q")
            }
        }
    }
}
