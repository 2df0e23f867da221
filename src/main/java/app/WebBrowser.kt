package app

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens web addresses in a browser.
 */
object WebBrowser {

    /** Opens [url] in the browser app [packageName], or in any browser when that one is missing. */
    fun openUrl(context: Context, url: String, packageName: String? = null) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (packageName != null) {
            try {
                context.startActivity(Intent(intent).setPackage(packageName))
                return
            } catch (e: Exception) {
                Logger4.w("WebBrowser", "openUrl($url), no $packageName")
            }
        }
        context.startActivity(intent)
    }
}
