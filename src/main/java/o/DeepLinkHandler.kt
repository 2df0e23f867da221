package o

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.dradenia.locus.core.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Hashtable
import java.util.regex.Pattern
import app.Logger4
import app.ItemFilter
import app.ItemScreenLauncher as ServiceState
import o.NumberParser as Parser
import o.ResourceUtils as ResourceTexts
import app.CustomSnackbar.Notify as ToastMessages

/**
 * Singleton responsible for handling deep link coming to our application.
 */
object DeepLinkHandler {

    /**
     * Handle deep link passed as text.
     * @param context reference to current context
     * @param value value to handle
     * @return `true` if value was successfully handled
     */
    fun handleUri(context: Context, value: String): Boolean {
        val settings = LogCategory.default
        // Building the message is skipped unless the minimum level is DEBUG or lower.
        if (settings.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(settings, null), "handleUri($context, $value)")
        }

        // try to parse url address and extract all available parameters
        val url = value.toHttpUrlOrNull() ?: return false

        // check correct host
        val host = url.host
        // Only these two exact hosts are accepted; any other host, including a subdomain of them,
        // returns false before any parameter is read.
        if (host != "link.trailbook.example" && host != "link.trailbook-app.example") {
            return false
        }

        // extract parameters
        val map = Hashtable<String, String?>()
        // A query name given twice keeps only its last value, and Hashtable iteration order is not
        // the order in the URL.
        for (i in 0 until url.querySize) {
            map[url.queryParameterName(i)] = url.queryParameterValue(i)
        }

        // process all available parameters
        handleParameters(context, map)
        // Returns true once the host matches, even if no parameter was recognized.
        return true
    }

    /**
     * Handle all incoming parameters.
     * @param context reference to current context
     * @param map map of all incoming parameters
     */
    fun handleParameters(context: Context, map: Hashtable<String, String?>) {
        val settings = LogCategory.default
        if (settings.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(settings, null), "handleParameters($context, $map)")
        }

        // process all incoming parameters
        for (key in map.keys) {
            val value: String? = map[key]
            when {
                // Any key starting with "link" in any case, such as "LinkUrl", is treated as a
                // dynamic link for the current activity.
                key.startsWith("link", ignoreCase = true) -> handleDynamicLink(
                    ActivityProvider.current() ?: continue,
                    Uri.parse(value ?: continue)
                )

                else -> {
                    // unknown flag - do not handle it
                    val keySettings = LogCategory.default
                    if (keySettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null, LogFormatter.format(keySettings, null),
                            "  unknown parameter to handle: $key, $value"
                        )
                    }
                }
            }
        }
    }

    /**
     * Method that handle dynamic link. This is complex deep link that can contain information
     * about new entity for the application.
     * @param ctx current activity
     * @param u URI to analyze
     * @return return `true` if Uri was correctly handled
     */
    fun handleDynamicLink(ctx: Activity, u: Uri): Boolean {
        val settings = LogCategory.default
        if (settings.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(settings, null), "handleDynamicLink($u)")
        }
        try {
            // Branches are tried in this order and the first match wins, so a URI accepted by an
            // earlier check never reaches the store or file handling.
            if (RouteFileMatcher.isRouteFile(u.toString())) {
                if (!ResultCodeHandler.handle(ctx, u)) {
                    // notify user about invalid link
                    ToastMessages.showInfo(
                        "${ResourceTexts.getString(R.string.invalid_value)}: $u",
                        ToastMessages.Duration.LONG
                    )
                    return true
                }
                // A checked route file is left to the caller's URI handler, which loads it.
                return false
            } else if (PermissionChecker.check(ctx, u)) {
                return true
            } else if (OAuthChecker.isOAuth(u.toString())) {
                // OAuth entered manually
                val oauthSettings = LogCategory.default
                if (oauthSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(oauthSettings, null),
                        "handleDynamicLink($u), OAuth manual correctly handled"
                    )
                }
                return true
            } else if (u.toString().contains("/products/")) {
                // regexps for STORE content validity check
                val pattern1 = Pattern.compile("https://trailbook-.*/store/products/(\\d*)")
                val pattern2 =
                    Pattern.compile("https://store.trailbook.example/products/search/\\?(\\S*)")
                val pattern3 = Pattern.compile("https://store.trailbook.example/products/(\\d*)")

                // create matchers
                val m1 = pattern1.matcher(u.toString())
                val m2 = pattern2.matcher(u.toString())
                val m3 = pattern3.matcher(u.toString())
                if (m1.find()) {
                    // start activity
                    val itemId =
                        Parser.parseLong(m1.group(1) ?: "")
                    if (itemId != 0L) {
                        ServiceState.openItem(ctx, itemId)
                    }
                } else if (m2.find() && CoordinateValidator.isNotEmpty(m2.group(1))) {
                    val query = m2.group(1)
                    val labelIds: MutableList<Int> = ArrayList()
                    var regionId = -1
                    if (query != null) {
                        // For "regionId=3&labelId=5&labelId=7" this gives region 3 and labels [5,
                        // 7]. Names are matched ignoring case. A pair without "=" or with a
                        // non-numeric value throws, and the catch below makes the method return
                        // false.
                        for (qp in query.split("&")) {
                            val part = qp.split("=")
                            val value = part[1]
                            when (part[0].lowercase()) {
                                "regionid" -> {
                                    regionId = value.toInt()
                                }
                                "itemid" -> {
                                    // An itemid opens its item at once, inside the loop; the list
                                    // below is still opened afterwards.
                                    ServiceState.openItem(ctx, value.toLong())
                                }
                                "labelid" -> {
                                    labelIds.add(value.toInt())
                                }
                            }
                        }
                    }
                    // The region stays -1 unless given, and a negative region is treated as
                    // absent, so the list covers all regions.
                    if (regionId >= 0) {
                        ServiceState.openFiltered(
                            ctx, ItemFilter(labelIds = labelIds.toIntArray(), regionId = regionId)
                        )
                    } else {
                        ServiceState.openFiltered(ctx, ItemFilter(labelIds = labelIds.toIntArray()))
                    }
                } else if (m3.find()) {
                    // start activity
                    val itemId =
                        Parser.parseLong(m3.group(1) ?: "")
                    if (itemId != 0L) {
                        ServiceState.openItem(ctx, itemId)
                    }
                } else {
                    val warnSettings = LogCategory.default
                    if (warnSettings.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(
                            null, LogFormatter.format(warnSettings, null),
                            "handleDynamicLink($u), Uri does not match known pattern for Trailbook Store"
                        )
                    }
                }
                // Every "/products/" URI counts as handled, even when no store pattern matched.
                return true
            } else if (u.toString().endsWith(".xml", ignoreCase = true)) {
                // handle FILE
                PreferenceStore.edit().putBoolean(XmlFileKeys.keyFor(u.toString()), true)
                return true
            } else {
                val unknownSettings = LogCategory.default
                if (unknownSettings.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(
                        null, LogFormatter.format(unknownSettings, null),
                        "handleDynamicLink($u), unknown Uri handler"
                    )
                }
                return false
            }
        } catch (e: Exception) {
            val errorSettings = LogCategory.default
            if (errorSettings.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(errorSettings, null), "handleDynamicLink($ctx, $u)")
            }
        }

        // unable to handle this Uri
        return false
    }
}
