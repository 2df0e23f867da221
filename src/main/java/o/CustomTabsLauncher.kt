package o

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/** Opening of an address in a Custom Tab, when an installed browser offers them. */
object CustomTabsLauncher {

    /** Opens [uri] in [customTabsIntent]; without a browser that offers Custom Tabs, [fallback] opens it. */
    fun open(customTabsIntent: CustomTabsIntent, context: Context, uri: Uri, fallback: CustomTabFallback) {
        val services = context.packageManager.queryIntentServices(
            Intent("android.support.customtabs.action.CustomTabsService"), 0)
        if (services.isEmpty()) {
            fallback.openUri(context, uri)
        } else {
            customTabsIntent.intent.setPackage(services[0].serviceInfo.packageName)
            customTabsIntent.launchUrl(context, uri)
        }
    }
}

/** Opens an address when no Custom Tab can. */
interface CustomTabFallback {
    fun openUri(context: Context, uri: Uri)
}
