package o

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens web pages and the e-mail app.
 */
object LinkOpener {

    /** Opens [url] from [context]. */
    fun open(context: android.content.Context, url: String) = IntentHelper.openUrl(context, url)

    /** Opens the web page [url]. */
    @JvmStatic
    fun open(activity: Activity, url: String) {
        IntentHelper.openUrl(activity, url)
    }

    /** Opens the e-mail app with a new message to [address] with [subject]. */
    @JvmStatic
    fun email(activity: Activity, subject: String, address: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        try {
            activity.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            app.Logger4.e(e, "email($subject, $address)")
        }
    }
}
