package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import androidx.activity.result.contract.ActivityResultContract
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import common.DataEntry
import java.io.File
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.FileUriExposedException
import android.provider.CalendarContract
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.dradenia.android.library.core.R
import java.util.Locale
import java.util.regex.Pattern
import app.Logger4
import app.ThrowableText
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import icons.IconBuilder
import o.DisplayFormatter as FormatConstants
import o.ErrorLogger as MessageHelper
import o.MimeTypes as MimeTypes
import o.ThemeColors as AppColors

/**
 * Activity-result contracts that launch a picker for a single file or a directory and return the
 * picked entry.
 */
object IntentHelper {

    // Chrome VR dispatcher that should never be offered to the user
    private const val INVALID_SERVER_CHROME = "com.google.android.apps.chrome.VrIntentDispatcher"

    // template of the geo URI used to show a location
    private const val GEO_URL = "geo:0,0?q=%s,%s(%s)"

    /**
     * Search for all compatible intents for requested action, without any data URI.
     *
     * @param list list where to store information
     * @return list of available intents (same as passed list)
     */
    @JvmStatic
    fun getIntentsForAction(action: String, list: MutableList<ResolvedIntent>): List<ResolvedIntent> {
        return getIntentsForAction(action, null, list)
    }

    /**
     * Search for all compatible intents for requested action, taking into
     * account it's possible URI, so we can also test possible application
     * through it's scheme information.
     *
     * @param data  optional data
     * @param list list where to store information
     * @return list of available intents (same as passed list)
     */
    @JvmStatic
    fun getIntentsForAction(action: String, data: Uri?, list: MutableList<ResolvedIntent>): List<ResolvedIntent> {
        // get list of all available activities
        val pm = AppState.context.packageManager
        val intent = Intent(action)
        // An empty URI is treated the same as no URI, so the intent matches by action alone.
        if (data != null && data.toString().isNotEmpty()) {
            intent.data = data
        }

        // query system for all intents
        val resolved = queryActivities(AppState.context, intent)
        // Nothing resolved leaves the caller's list unchanged.
        if (resolved.isEmpty()) {
            return list
        }

        // process resolved items
        addResolvedItems(list, resolved, pm, action, data)
        return list
    }

    /**
     * Simple test if action is even possible to handle.
     *
     * @param action requested action
     * @return `boolean` whether it's possible to handle this action
     */
    @JvmStatic
    fun isIntentAvailable(context: Context, action: String): Boolean {
        return canHandle(context, Intent(action))
    }

    /**
     * Query information about this intent in system and
     * return true if there's something that can handle this intent.
     *
     * @param intent intent to validate
     * @return `boolean` true if given intent can be handled
     */
    @JvmStatic
    fun canHandle(context: Context, intent: Intent): Boolean {
        return queryActivities(context, intent).isNotEmpty()
    }

    /**
     * Query activities able to handle this intent. Only exported activities
     * or activities of this application are returned.
     *
     * @param intent intent to validate
     * @return list of usable activities
     */
    @JvmStatic
    fun queryActivities(context: Context, intent: Intent): List<ResolveInfo> {
        val list = context.packageManager.queryIntentActivities(intent, 0)
        val res = ArrayList<ResolveInfo>()
        for (item in list) {
            // Activities of other packages that are not exported cannot be started from here,
            // so only exported ones and this app's own activities are kept.
            if (item.activityInfo.exported ||
                item.activityInfo.packageName == AppState.context.packageName) {
                res.add(item)
            }
        }
        return res
    }

    /** Label of the activity that [intent] starts, empty when nothing handles it. */
    fun getIntentLabel(intent: Intent): CharSequence = AppState.context.packageManager.let { pm ->
        queryActivities(AppState.context, intent).firstOrNull()?.loadLabel(pm) ?: "" }

    /** Icon of the activity that [intent] starts, null when nothing handles it. */
    fun getIntentIcon(intent: Intent): android.graphics.drawable.Drawable? = AppState.context.packageManager.let { pm ->
        queryActivities(AppState.context, intent).firstOrNull()?.loadIcon(pm) }

    /**
     * Query services able to handle requested action.
     *
     * @param action requested action
     * @return list of resolved services
     */
    @JvmStatic
    fun queryServices(action: String): List<ResolveInfo> {
        return AppState.context.packageManager.queryIntentServices(Intent(action), 0)
    }

    /**
     * Query broadcast receivers able to handle requested action.
     *
     * @param action requested action
     * @return list of resolved receivers
     */
    fun queryReceivers(action: String): List<ResolveInfo> {
        return AppState.context.packageManager.queryBroadcastReceivers(Intent(action), 0)
    }

    @JvmStatic
    fun createComponentIntent(info: ResolveInfo, action: String, data: Uri?): Intent {
        val intent = Intent(action)
        intent.setClassName(
            info.activityInfo.applicationInfo.packageName,
            info.activityInfo.name)
        // FLAG_ACTIVITY_CLEAR_TOP replaces the flags; nothing else set before this line
        // survives.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // An empty URI is treated the same as no URI, so the component intent carries no data.
        if (data != null && data.toString().isNotEmpty()) {
            intent.data = data
        }
        return intent
    }

    /**
     * Get main intent for requested application.
     *
     * @param packageName requested package name
     * @param className   optional name of class (when exists)
     * @return `Intent` for requested parameters
     */
    @JvmStatic
    @JvmOverloads
    fun getIntentMain(packageName: String, className: String? = null): Intent? {
        try {
            val intent = Intent("android.intent.action.MAIN")
            intent.addCategory("android.intent.category.LAUNCHER")
            if (className != null) {
                intent.setClassName(packageName, className)
            } else {
                intent.setPackage(packageName)
            }
            val apps = queryActivities(AppState.context, intent)
            if (apps.isNotEmpty()) {
                val app = apps[0]
                // The first resolved launcher activity wins, and its exact component replaces
                // the package-only target.
                intent.setClassName(app.activityInfo.packageName, app.activityInfo.name)
                return intent
            }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "getIntentMain($packageName, $className)")
            }
        }
        return null
    }

    /**
     * Get information if requested package is installed in system.
     *
     * @param packageName  name of package for check
     * @return if requested package exists in system
     */
    @JvmStatic
    fun isPackageEnabled(packageName: String): Boolean {
        // With a minimum of 0, any installed package passes, because only a missing package
        // yields -1.
        return isPackageInstalled(packageName, 0)
    }

    /**
     * Get information if requested package is installed in at least required version.
     *
     * @param packageName name of package for check
     * @param minVersion  minimal required version code
     * @return if requested package exists in required version
     */
    @JvmStatic
    fun isPackageInstalled(packageName: String, minVersion: Int): Boolean {
        return isPackageInstalled(AppState.context, packageName, minVersion)
    }

    /**
     * Get information if requested package is installed in at least required version.
     *
     * @param context     actual context
     * @param packageName name of package for check
     * @param minVersion  minimal required version code
     * @return if requested package exists in required version
     */
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String, minVersion: Int): Boolean {
        // getPackageVersion returns -1 for a missing package, so this is false whenever the
        // package is absent and minVersion is 0 or more.
        return getPackageVersion(context, packageName) >= minVersion
    }

    /**
     * Get information if requested package is enabled in system.
     *
     * @param context     actual context
     * @param packageName name of package for check
     * @return if requested package is enabled
     */
    @JvmStatic
    fun isPackageEnabled(context: Context, packageName: String): Boolean {
        var enabled = false
        // A missing package counts as not enabled.
        try { enabled = context.packageManager.getApplicationInfo(packageName, 0).enabled } catch (e: PackageManager.NameNotFoundException) { }
        return enabled
    }

    /**
     * Get information on package version code for requested package. If requested
     * package name does not exists, -1 will be returned.
     *
     * @param context     actual context to be used
     * @param packageName requested package name
     * @return version code if known, -1 otherwise
     */
    @JvmStatic
    fun getPackageVersion(context: Context, packageName: String): Int {
        // -1 covers both a null PackageInfo and an unknown package name.
        try {
            // get all information
            val pi = context.packageManager.getPackageInfo(packageName, 0) ?: return -1

            // get package version
            return pi.versionCode

        } catch (e: PackageManager.NameNotFoundException) { }

        // something went wrong
        return -1
    }

    private fun addResolvedItems(list: MutableList<ResolvedIntent>, resolved: List<ResolveInfo>, manager: PackageManager, action: String, data: Uri?) {
        for (item in resolved) {
            // create new item
            val newItem = createResolvedIntent(manager, item, action, data, null)
            val cn = (newItem.intent!! as Intent).component
            // Items whose intent has no component cannot be compared or started by name, so
            // they are skipped.
            if (cn == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "prepareListItems(), invalid item: ${newItem.intent}")
                }
                continue
            }
            // prepare flag for valid
            var valid = true

            // prevent adding intent multiple times
            for (it in list) {
                val listed = (it.intent!! as Intent).component
                if (listed != null && listed.packageName == cn.packageName && listed.className == cn.className) {
                    valid = false
                    break
                }
            }

            // make sure there's no VR emulator from Google Chrome
            if (cn.className == INVALID_SERVER_CHROME) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "prepareListItems(), ignoring: ${cn.packageName}: ${cn.className}")
                }
                valid = false
            }

            // add new item
            if (valid) {
                list.add(newItem)
            }
        }
    }

    @JvmStatic
    fun createResolvedIntent(manager: PackageManager, resolveInfo: ResolveInfo, action: String, data: Uri?, newIntent: Intent?): ResolvedIntent {
        // generate basic item
        val newItem = ResolvedIntentFactory.create(resolveInfo, manager)
        if (newIntent == null) {
            // Without a ready intent, one targeting the resolved component with the given
            // action and data is built.
            newItem.intent = createComponentIntent(resolveInfo, action, data)
        } else {
            newItem.intent = newIntent
        }
        return newItem
    }

    /**
     * Share requested text over chooser with default title.
     *
     * @param url text to share
     */
    @JvmStatic
    fun openActivity(activity: Activity, url: String) {
        // An empty title means no EXTRA_SUBJECT is added.
        openAction(activity, "", url)
    }

    /**
     * Send requested text to other application. If a package is defined, it is
     * used directly, otherwise chooser is displayed.
     *
     * @param title    optional subject parameter
     * @param text     text to send
     * @param subject  title for chooser
     * @param pkg      optional package name to use
     */
    @JvmStatic
    fun openAction(activity: Activity, title: String, text: CharSequence,
        subject: CharSequence = ResourceHelper.getString(R.string.share), pkg: String? = null) {
        // create base intent for sending request
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"

        // insert optional parameters
        if (!title.isBlank()) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text)

        // check if request has some target set
        if (pkg != null && !pkg.isBlank()) {
            sendIntent.setPackage(pkg)
            // An explicit package is started through ActivityProvider.current(), not the
            // passed activity, and goes through startActivitySafe's error handling.
            startActivitySafe(ActivityProvider.currentContext(), sendIntent, bShowChooser = true)
        } else {
            val chooserIntent = Intent.createChooser(sendIntent, subject)
            // The chooser path calls startActivity directly, so a start failure here is not
            // caught.
            activity.startActivity(chooserIntent)
        }
    }

    /**
     * Show dialog for sending requested file according to it's path.
     *
     * @param targetFile required file
     * @param title      optional title parameter
     */
    @JvmStatic
    fun shareFile(activity: Activity, targetFile: File, title: Int = R.string.share) {
        // copy file to temporary folder
        val folder = AppDirs.getDirCache(AppDirs.CacheDir.TEMP_SHARE)
        // The shared copy is placed in TEMP_SHARE under the source file's name, so files with
        // the same name map to one target path.
        val preparedFile = File(folder, targetFile.name)
        FileUtils2.copy(targetFile, preparedFile)

        // prepare final intent
        val sendIntent = FileIntents.createSendIntent(Intent.ACTION_SEND, preparedFile)
        if (sendIntent != null) {
            val chooserIntent = Intent.createChooser(sendIntent, ResourceHelper.getString(title))
            startActivitySafe(activity, chooserIntent, bShowChooser = true)
        } else {
            MessageHelper.showError(ResourceHelper.getString(R.string.problem_with_file_X, preparedFile.absolutePath))
        }
    }

    /**
     * Show dialog for sending requested content according to it's path.
     *
     * @param targetFile required content
     * @param title      optional title parameter
     */
    @JvmStatic
    fun shareContent(activity: Activity, targetFile: ContentSource, title: Int = R.string.share) {
        // copy file to temporary folder
        val folder = AppDirs.getDirCache(AppDirs.CacheDir.TEMP_SHARE)
        val preparedFile = File(folder, targetFile.name)
        // The content is copied to a real file first because FileIntents.createSendIntent
        // takes a File.
        FileUtils2.copy(File(targetFile.path!!), preparedFile)

        // prepare final intent
        val sendIntent = FileIntents.createSendIntent(Intent.ACTION_SEND, preparedFile)
        if (sendIntent != null) {
            val chooserIntent = Intent.createChooser(sendIntent, ResourceHelper.getString(title))
            startActivitySafe(activity, chooserIntent, bShowChooser = true)
        } else {
            MessageHelper.showError(ResourceHelper.getString(R.string.problem_with_file_X, preparedFile.absolutePath))
        }
    }

    @JvmStatic
    fun viewFile(context: Context, targetFile: File) {
        // prepare intent
        val intent = FileIntents.createSendIntent(Intent.ACTION_VIEW, targetFile)
        if (intent != null) {
            // ACTION_VIEW is built through the same factory used for sending, so the file gets
            // the same URI handling as a share.
            startActivitySafe(context, intent, bShowChooser = true)
        } else {
            MessageHelper.showError(ResourceHelper.getString(R.string.problem_with_file_X, targetFile.absolutePath))
        }
    }

    @JvmStatic
    fun viewUri(context: Context, uri: Uri) {
        sendIntentView(context, uri.toString())
    }

    /**
     * Open requested url with default parameters.
     *
     * @param url url to open
     */
    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        sendIntentView(context, url)
    }

    /**
     * Start requested intent with default parameters.
     *
     * @param intent intent to start
     */
    @JvmStatic
    fun openIntent(context: Context, intent: Intent) {
        startActivitySafe(context, intent)
    }

    /**
     * Intent for opening specific youtube video through it's ID. If youtube is not available,
     * browser will open youtube video page.
     *
     * @param videoId input video ID
     * @param pkg     optional package to use
     */
    private fun openYoutube(context: Context, videoId: String, pkg: String?) {
        // try to open Android youtube application
        val ytIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoId"))
        // The YouTube app scheme is used only when something resolves it; otherwise the watch
        // page opens through openUri with the same preferred package.
        if (canHandle(context, ytIntent)) {
            startActivitySafe(context, ytIntent, bShowChooser = true)
        } else {
            openUri(context, "https://www.youtube.com/watch?v=$videoId", pkg)
        }
    }

    /**
     * Send intent that shows actual url in the browser or other application
     * that's able to handle it.
     *
     * @param url   uri that should be shown to user
     * @param pkg   optional package to use
     */
    @JvmStatic
    fun sendIntentView(context: Context, url: String?, pkg: String? = null, bShowChooser: Boolean = true) {
        val logger = LogCategory.default
        // The level is checked first so the message string is only built when it would be
        // written.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "sendIntentView($context, $url, $pkg)")
        }

        // Basic validation
        if (url == null || !TextValidator.hasText(url)) {
            MessageHelper.logError(11001, "invalid uri: $url", Exception())
            return
        }

        // check if is something like Youtube
        val u = url.trim().toString()
        val p = Pattern.compile(".+(www\\.youtube\\.com/watch\\?v=|youtu\\.be/)(\\w+)")
        val m = p.matcher(u)
        if (m.find()) {
            val videoId = m.group(2)
            if (videoId != null && !videoId.isBlank()) {
                openYoutube(context, videoId, pkg)
                return
            }
        }
        openUri(context, url, pkg, bShowChooser)
    }

    private fun openUri(context: Context, url: String, pkg: String? = null, bShowChooser: Boolean = true) {
        // handle local files directly
        val isFileScheme = url.startsWith("file://")
        if (isFileScheme.takeIf { ContentSource(url).exists() } != null) {
            val filePath = ContentSource(url).path?.takeIf { FileUtils2.isValidFile(File(it)) }
            if (filePath != null) {
                val fileIntent = FileIntents.createSendIntent(Intent.ACTION_VIEW, File(filePath))
                if (fileIntent != null) {
                    startActivitySafe(context, fileIntent, bShowChooser = bShowChooser)
                } else {
                    MessageHelper.showError(ResourceHelper.getString(R.string.unexpected_problem))
                }
                return
            }
        }

        // parse URL
        val uri = Uri.parse(url)

        // if required package exists, open it automatically
        val resolved = ArrayList<ResolvedIntent>()
        getIntentsForAction(Intent.ACTION_VIEW, uri, resolved)
        // When a package is requested and one of its activities resolves the URI, that
        // component is started directly without a chooser. Otherwise the general ACTION_VIEW
        // below is used.
        if (pkg != null && !pkg.isBlank()) {
            for (ri in resolved) {
                val name = (ri.intent!! as Intent).component
                // check if is a match
                if (name?.packageName == pkg) {
                    startActivitySafe(ActivityProvider.currentContext(), ri.intent!! as Intent, bShowChooser = bShowChooser)
                    return
                }
            }
        }

        // normal call with user selection
        val intentAll = Intent(Intent.ACTION_VIEW)
        val mimeType = getMimeType(url)
        // For generic and HTML types only the data is set, so handlers are matched by URI
        // scheme alone. Any other type is passed with the data so viewers filtered on that
        // type can match.
        if (mimeType == "*/*" || mimeType == "text/html") {
            intentAll.data = uri
        } else {
            intentAll.setDataAndType(uri, mimeType)
        }
        startActivitySafe(context, intentAll, bShowChooser = bShowChooser)
    }

    /**
     * Open selected url in custom tabs. If it fails, url is opened in the standard way.
     *
     * @param url url to open
     */
    @JvmStatic
    fun sendIntentViewCustomTabs(context: Context, url: String?) {
        val builder = CustomTabsIntent.Builder()
        builder.setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
            .setToolbarColor(AppColors.primary())
            .setNavigationBarColor(AppColors.primary())
            .build())
        builder.setCloseButtonIcon(IconBuilder.from(R.drawable.ic_arrow_complex_left)
            .tint(AppColors.getOnPrimaryColor(context))
            .toBitmap())
        builder.setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
        builder.setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
        try {
            val customTabsIntent = builder.build()
            val uri = Uri.parse(url)
            // If custom tabs cannot be used, the URL goes to sendIntentView with Chrome as the
            // preferred package. When Chrome does not resolve it, openUri falls back to the
            // general view intent.
            CustomTabsLauncher.open(customTabsIntent, context, uri, object : CustomTabFallback {
                override fun openUri(context: Context, uri: Uri) {
                    // custom tabs not available, open in Chrome
                    sendIntentView(context, url, "com.android.chrome")
                }
            })
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "sendIntentViewCustomTabs($context, $url)")
            }
            // Any failure while building or launching the custom tab falls back to a plain
            // view intent without a preferred package.
            sendIntentView(context, url)
        }
    }

    /**
     * Open application page in the market available for this build.
     *
     * @param packageName requested package name
     */
    @JvmStatic
    fun openMarket(context: Context, packageName: String) {
        val url = getMarketUrl(packageName)
        // A null or empty market URL means this build has no store, so the user is told
        // instead.
        if (TextValidator.hasText(url)) {
            sendIntentView(context, url)
        } else {
            MessageHelper.showMessage(R.string.application_not_installed, MessageHelper.Duration.LONG)
        }
    }

    private fun getMarketUrl(packageName: String): String? {
        // Only the Google Play and Amazon builds have a store URL; any other build gets null,
        // and openMarket shows a message instead.
        return if (FeatureFlags.googlePlayAccess) {
            "https://play.google.com/store/apps/details?id=$packageName"
        } else if (FeatureFlags.amazonStoreAccess) {
            "https://www.amazon.com/gp/mas/dl/android?p=$packageName"
        } else {
            null
        }
    }

    /**
     * Open calendar application with prefilled new event.
     */
    @JvmStatic
    fun addCalendarEvent(activity: Activity, title: String, description: String,
        beginTime: Long, endTime: Long, location: String) {
        val intent = Intent(Intent.ACTION_INSERT)
        intent.data = CalendarContract.Events.CONTENT_URI
        intent.putExtra("title", title)
        intent.putExtra("beginTime", beginTime)
        intent.putExtra("endTime", endTime)
        // Description and location are added only when they have text; title and times are
        // always set.
        if (TextValidator.hasText(description)) {
            intent.putExtra("description", description)
        }
        if (TextValidator.hasText(location)) {
            intent.putExtra("eventLocation", location)
        }
        // The calendar intent is started directly, so a missing handler is not caught here.
        activity.startActivity(intent)
    }

    @JvmStatic
    fun sendEmail(context: Context, subject: String, to: String) {
        sendEmail(context, subject, to, null)
    }

    @JvmStatic
    fun sendEmail(context: Context, subject: String, to: String, text: String?) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "plain/text"
            shareIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            // Body text is optional; without it the message carries only recipient and
            // subject.
            if (TextValidator.hasText(text)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            }
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            MessageHelper.logError()
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "sendIntentSendEmail($context, $subject, $to)")
            }
        }
    }

    @JvmStatic
    fun openGoogleTranslate(context: Context, text: CharSequence) {
        // get language info
        val lang = language

        // build url
        try {
            val urlTemplate = "https://translate.google.com/#auto/<<lang>>/<<text>>"
            // Both placeholders are replaced with encoded values, so text with spaces or
            // slashes cannot change the path structure.
            val url = Regex("<<lang>>").replace(urlTemplate, Uri.encode(lang))
            val fullUrl = Regex("<<text>>").replace(url, Uri.encode(text.toString()))
            // bShowChooser is false, so FLAG_ACTIVITY_NEW_TASK is not added to this view
            // intent.
            sendIntentView(context, fullUrl, bShowChooser = false)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "sendIntentGoogleTranslate($context, $text)")
            }
        }
    }

    private val language: String get() {
        var language = LocaleHelper.languageCode()
        // Norwegian Bokmål "nb" is sent as "no". For "zh" the language of
        // LocaleHelper.locale() is used instead of languageCode().
        if ("nb" == language) {
            language = "no"
        } else if ("zh" == language) {
            language = LocaleSettings.locale().language
        }
        return language
    }

    /**
     * Try to open ZXing barcode reader application. If it's not available,
     * market page of the application is opened.
     *
     * @param requestCode request code
     */
    @JvmStatic
    fun openQrScanner(activity: Activity, requestCode: Int) {
        // open ZXing intent, if exists
        val intent = Intent("com.google.zxing.client.android.SCAN")
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE")
        // Without a handler for the scan action, the scanner's market page is opened instead.
        if (canHandle(activity, intent)) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            openMarket(activity, "com.google.zxing.client.android")
        }
    }

    @JvmStatic
    fun parseScanResult(resultCode: Int, data: Intent?): String? {
        var result: String? = null
        if (resultCode == Activity.RESULT_OK) {
            // A result is accepted only when the scan finished with RESULT_OK and the text is
            // a URL; anything else gives null.
            val scanned = data?.getStringExtra("SCAN_RESULT")
            if (SourceUtils.isUrl(scanned)) {
                result = scanned
            }
        }
        return result
    }

    /**
     * Open system settings of requested application.
     *
     * @param packageName requested package name
     */
    @JvmStatic
    fun openAppSettings(context: Context, packageName: String = context.packageName) {
        // prepare URI
        val uri = Uri.fromParts("package", packageName, null)

        // open settings through direct link
        val target = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        // The settings screen for the package is opened with FLAG_ACTIVITY_NEW_TASK because
        // bShowChooser is true.
        startActivitySafe(context, target, bShowChooser = true)
    }

    /**
     * Show location on Map. In case no map software exists, message is displayed.
     *
     * @param clName     name of POI
     * @param clLatLng   first coordinate of position
     * @param lng        second coordinate of position
     * @param bAuto      if Locus applications should be excluded
     */
    @JvmStatic
    fun openMapLocation(activity: Activity, clName: String, clLatLng: Double, lng: Double, bAuto: Boolean = true): Boolean {
        val sLatitude = clLatLng
        val sLongitude = lng

        // check name of event
        val uri = buildGeoUri(sLatitude, sLongitude, clName)
        var bValid = false

        // get number of intents
        val list = ArrayList<ResolvedIntent>()
        getIntentsForAction(Intent.ACTION_VIEW, Uri.parse(uri), list)
        // Apps whose package contains "google" are sorted first, and when bAuto is set,
        // packages containing "locus" are excluded.
        val listF = filterResolved(list, null, "google", bAuto)

        // if list if empty -> no application
        if (listF.isEmpty()) {
            MessageHelper.showMessage(R.string.missing_application, MessageHelper.Duration.LONG)
            return false
        }

        // With several map apps, a plain ACTION_VIEW lets the system pick. With exactly one,
        // its own component intent is started directly.
        if (listF.size > 1) {
            val mapIntent = Intent(Intent.ACTION_VIEW)
            mapIntent.data = Uri.parse(uri)
            activity.startActivity(mapIntent)
            bValid = true
        } else {
            // start the only available application
            for (it in listF) {
                activity.startActivity(it.intent!! as Intent)
                bValid = true
                break
            }
        }
        // return final result
        return bValid
    }

    @JvmStatic
    fun buildGeoUri(sLatitude: Double, sLongitude: Double, name: String): String {
        // Coordinates are formatted to 5 decimal places.
        val lat = FormatConstants.format(sLatitude, 5)
        val lng = FormatConstants.format(sLongitude, 5)

        var pName: String = name
        // A missing name is replaced by the application name so the marker always has a label.
        if (!TextValidator.hasText(pName)) {
            pName = ResourceHelper.getString(R.string._app_name)
        }

        // The name is URI-encoded so spaces or parentheses cannot end the label early.
        return String.format(GEO_URL, lat, lng, Uri.encode(pName))
    }

    /**
     * bShowChooser defaults to true unless AppState has an activity and the context is itself
     * an Activity. Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a
     * non-Activity context, and this flag is the only thing bShowChooser changes here.
     */
    @JvmStatic
    fun startActivitySafe(context: Context, intent: Intent, bundle: Bundle? = null,
        bShowChooser: Boolean = !(AppState.getActivity() != null && context is Activity)) {
        // start intent
        try {
            if (bShowChooser) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent, bundle)

        } catch (e: Exception) {
            // Any failure to start, including ActivityNotFoundException, goes to
            // handleActivityError instead of propagating to the caller.
            val activity = AppState.getActivity()
            if (activity != null) {
                handleActivityError(activity, intent, 0, e)
            } else {
                MessageHelper.logError(11002, "startActivity($intent)", e)
            }
        }
    }

    @JvmStatic
    fun handleActivityError(context: BaseActivity, intent: Intent, requestCode: Int, e: Exception) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), "onStartActivityForResultError($intent, $requestCode)")
        }
        if (AppFlags.fileUriExposedCheck && e is FileUriExposedException) {
            val data = intent.data
            val path = if (data == null) { "" } else { data.path ?: "" }
            val file = File(path)
            if (FileUtils2.canRead(file)) {
                val action = if (intent.action == null) { "" } else { intent.action!! }
                val sendIntent = FileIntents.createSendIntent(action, file)
                context.startActivityForResult(sendIntent!!, requestCode)
            } else {
                MessageHelper.showError(ResourceHelper.getString(R.string.problem_with_file_X, file.absolutePath))
            }
            return
        } else if (e is ActivityNotFoundException) {
            val warnLogger = LogCategory.default
            if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(warnLogger, null), "  missing application to handle request")
            }
            MessageHelper.showMessage(R.string.missing_application, MessageHelper.Duration.LONG)
            return
        } else if (e is IllegalArgumentException) {
            val message = e.message
            // An "Unknown component" message with a known package opens that package's market
            // page. Execution then falls through, so the error is reported as well.
            if (message != null && message.contains("Unknown component")) {
                if (TextValidator.hasText(intent.component?.packageName)) {
                    val warnLogger = LogCategory.default
                    if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(warnLogger, null), "  invalid component, request on app install")
                    }
                    openMarket(context, intent.component!!.packageName)
                }
            }
        }
        MessageHelper.logError(11002, "startActivityForResult($requestCode)", e)
    }

    @JvmStatic
    fun handleFragmentActivityError(fragment: Fragment, intent: Intent, requestCode: Int, e: Exception) {
        // The fragment must be attached to a BaseActivity; a detached fragment or another
        // activity type throws here.
        handleActivityError(fragment.activity!! as BaseActivity, intent, requestCode, e)
    }

    /**
     * Sends a user to home screen (off the application).
     */
    @JvmStatic
    fun goHome(activity: Activity) {
        // prepare intent
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)

        // post call without any wait
        startActivitySafe(activity, startMain, bShowChooser = true)
    }

    /**
     * Get MIME type for input URI.
     *
     * @param path required path
     * @return String MIME type
     */
    @JvmStatic
    fun getMimeType(path: String): String {
        // no path, type is unknown
        if (!TextValidator.hasText(path)) {
            return "*/*"
        }
        // Lowercasing with Locale.ROOT keeps extensions from being altered by locale-specific
        // case rules such as those of Turkish.
        val cleanPath = path.trim { it <= ' ' }.lowercase(Locale.ROOT)

        // get extension and mime type
        var mimeType = ""
        var ext = ""
        // Anything recognised as a URL is treated as an HTML page before extension lookup is
        // tried.
        if (!TextValidator.hasText(ext) && SourceUtils.isUrl(cleanPath)) {
            mimeType = "text/html"
        }
        if (!TextValidator.hasText(mimeType)) {
            mimeType = MimeTypes.getMimeType(cleanPath)
        }
        if (!TextValidator.hasText(mimeType)) {
            val file = File(cleanPath)
            // Directories have no single type, so the generic type is returned without asking
            // the ContentResolver.
            if (file.exists() && file.isDirectory) {
                return "*/*"
            }
            mimeType = AppState.context.contentResolver.getType(Uri.fromFile(file)) ?: ""
        }

        // for unknown type, set "other" type
        if (!TextValidator.hasText(mimeType)) {
            mimeType = "*/*"
        }

        // return type
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "getMimeTypeForUri($cleanPath), res: $mimeType")
        }
        return mimeType
    }

    /**
     * Filter collection of resolved intents. If requested, Locus applications
     * are excluded and also applications matching given package names are
     * excluded.
     *
     * @param resolvedArray     input filters
     * @param packageNames      optional package name parts that exclude an application
     * @param sortWord          optional word used for sorting (applications
     * containing this word go first)
     * @param justOneWord       exclude Locus applications
     * @return valid filtered applications
     */
    @JvmStatic
    fun filterResolved(resolvedArray: List<ResolvedIntent>, packageNames: Array<String>?, sortWord: String, justOneWord: Boolean): List<ResolvedIntent> {
        // check if there are some resolved intents
        if (resolvedArray.isEmpty()) {
            // An empty input is returned as the same list instance, not a copy.
            return resolvedArray
        }

        // filter intents
        val objects = ArrayList<ResolvedIntent>()
        for (item in resolvedArray) {
            val pkg = (item.intent!! as Intent).component!!.packageName

            // check if we should skip Locus applications
            if (justOneWord && pkg.contains("locus")) {
                continue
            }

            // add item
            objects.add(item)
        }

        // check if we have some list
        var filtered: MutableList<ResolvedIntent>
        if (packageNames != null && packageNames.isNotEmpty()) {
            filtered = ArrayList()
            for (it in objects) {
                val itemName = (it.intent!! as Intent).component!!.packageName
                var matched = false
                for (pkg in packageNames) {
                    // Matching is by substring, so an entry such as "google" excludes every
                    // package name that contains it.
                    if (itemName.contains(pkg)) {
                        matched = true
                        break
                    }
                }
                if (!matched) {
                    filtered.add(it)
                }
            }
        } else {
            // no filtering, use all items
            filtered = objects
        }

        // sort intents if required
        if (TextValidator.hasText(sortWord)) {
            // Packages containing sortWord are moved ahead of the rest; the remaining ones are
            // ordered by package name.
            filtered.sortWith(Comparator { o1, o2 -> compareResolved(sortWord, o1, o2) })
        }

        // override icon if required
        if (filtered.size > 1) {
            val item = filtered[0]
            val icon = CountBadge(objects.size.toString())
            item.icon = icon.draw(item.icon!! as Bitmap)
        }

        // return final list
        return filtered
    }

    private fun compareResolved(sortWord: String, o1: ResolvedIntent, o2: ResolvedIntent): Int {
        // check first option
        val name1 = (o1.intent!! as Intent).component!!.packageName
        // The first name is checked before the second, so when both contain sortWord the
        // result is -1.
        if (name1.contains(sortWord)) {
            return -1
        }

        // check second option
        val name2 = (o2.intent!! as Intent).component!!.packageName
        if (name2.contains(sortWord)) {
            return 1
        }

        // final comparison
        return name1.compareTo(name2)
    }

    @JvmStatic
    fun buildReport(context: Context, errorCode: Int, msg: String, e: Throwable?) {
        // prepare common info
        val log = AppState.context
        val content = StringBuilder()
        // The report starts with blank lines and a dashed separator, leaving room above the
        // diagnostic block in the email body.
        content.append("\n\n\n\n----------")

        // package info
        content.append("\nversion: ").append(AppInfo.versionName())
            .append(" / ").append(AppInfo.appName())
        content.append("\npackage: ").append(log.packageName)

        // android info
        content.append("\nandroid: ").append(Build.VERSION.SDK_INT)
            .append(", ").append(Build.VERSION.CODENAME)

        // device info
        content.append("\ndevice: ").append(Build.BRAND).append(" / ").append(Build.MODEL)

        // add error info if available
        if (errorCode != 0) {
            content.append("\nerrorCode: ").append(errorCode)
        }
        if (TextValidator.hasText(msg)) {
            content.append("\nmsg: ").append(msg)
        }

        // error stack if is available
        if (e != null) {
            val stack = ThrowableText.getAsText(e)
            if (TextValidator.hasText(stack)) {
                content.append("\nstack: ").append(stack)
            }
        }

        // send email message
        val subject = "Support for " + AppInfo.appName()
        sendEmail(context, subject, ResourceHelper.getString(R.string.default_rc_uri_support_email), content.toString())
    }

    @JvmStatic
    fun getHashOrZero(text: String): Int {
        // Text without content always hashes to 0.
        return if (TextValidator.hasText(text)) {
            text.hashCode()
        } else 0
    }

    class SelectFilesContract : ActivityResultContract<SelectFilesParams, DataEntry?>() {

        /**
         * The path key and base URI are set only when non-null, so the builder keeps its own
         * defaults otherwise.
         */
        override fun createIntent(context: Context, params: SelectFilesParams): Intent {
            val builder = FileBrowser.Params(0, params.sources)
            builder.setSupportedFormats(params.supportedFiles)
            builder.setAllowMultiSelect(params.allowMultiFileSelect)
            if (params.baseUri != null) {
                builder.setBaseDir(File(params.baseUri))
            }
            if (params.specialLastPathKey != null) {
                builder.setSpecialKey(params.specialLastPathKey)
            }
            return builder.toIntent(context)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): DataEntry? {
            return parseUri(resultCode, intent)
        }

        /**
         * Returns null unless the result code is RESULT_OK and the parser reports success. Only
         * the first URI is returned, even when multi-select is enabled.
         */
        fun parseUri(resultCode: Int, intent: Intent?): DataEntry? {
            if (resultCode == Activity.RESULT_OK) {
                val resultParser = FileBrowser.PickResult(resultCode, intent)
                if (resultParser.isValid) {
                    // An empty URI result here throws instead of returning null.
                    return resultParser.entries[0]
                }
            }
            return null
        }
    }

    class SelectDirectoryContract : ActivityResultContract<SelectDirectoryParams, DataEntry?>() {

        override fun createIntent(context: Context, params: SelectDirectoryParams): Intent {
            val builder = FileBrowser.Params(0, params.sources)
            // Directory mode with file selection off, so only folders can be chosen.
            builder.setCanSelectDir(true)
            builder.setCanSelectFile(false)
            if (params.specialLastPathKey != null) {
                builder.setSpecialKey(params.specialLastPathKey)
            }
            if (params.baseUri != null) {
                builder.setBaseDir(File(params.baseUri))
            }
            return builder.toIntent(context)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): DataEntry? {
            return parseUri(resultCode, intent)
        }

        /**
         * Same rules as the file contract: null unless OK, otherwise the first URI only.
         */
        fun parseUri(resultCode: Int, intent: Intent?): DataEntry? {
            if (resultCode == Activity.RESULT_OK) {
                val resultParser = FileBrowser.PickResult(resultCode, intent)
                if (resultParser.isValid) {
                    return resultParser.entries[0]
                }
            }
            return null
        }
    }

    /**
     * Sources default to the picker's defaults; supportedFiles has no default and must be given.
     */
    class SelectFilesParams(
        val sources: IntArray = FileBrowser.tabOrder,
        val supportedFiles: Array<String>,
        val allowMultiFileSelect: Boolean = false,
        val specialLastPathKey: String? = null,
        val baseUri: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectFilesParams) return false
            if (sources != other.sources) return false
            if (supportedFiles != other.supportedFiles) return false
            if (allowMultiFileSelect != other.allowMultiFileSelect) return false
            if (specialLastPathKey != other.specialLastPathKey) return false
            if (baseUri != other.baseUri) return false
            return true
        }

        /**
         * Array fields hash by content, and a null string contributes 0.
         */
        override fun hashCode(): Int {
            var h = sources.contentHashCode()
            h = 31 * h + supportedFiles.contentHashCode()
            h = 31 * h + (if (allowMultiFileSelect) 1 else 0)
            h = 31 * h + (specialLastPathKey?.hashCode() ?: 0)
            h = 31 * h + (baseUri?.hashCode() ?: 0)
            return h
        }

        override fun toString(): String {
            var s =
                "SelectFilesParams(sources=${sources.contentToString()}, supportedFiles=${supportedFiles.contentToString()}, allowMultiFileSelect=$allowMultiFileSelect, specialLastPathKey=$specialLastPathKey, baseUri="
            return "$s$baseUri)"
        }
    }

    /**
     * Unlike SelectFilesParams, sources has no default here.
     */
    class SelectDirectoryParams(
        val sources: IntArray,
        val specialLastPathKey: String? = null,
        val baseUri: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectDirectoryParams) return false
            if (sources != other.sources) return false
            if (specialLastPathKey != other.specialLastPathKey) return false
            if (baseUri != other.baseUri) return false
            return true
        }

        override fun hashCode(): Int {
            var h = sources.contentHashCode()
            h = 31 * h + (specialLastPathKey?.hashCode() ?: 0)
            h = 31 * h + (baseUri?.hashCode() ?: 0)
            return h
        }

        override fun toString(): String {
            var s = "SelectDirectoryParams(sources=${sources.contentToString()}, specialLastPathKey="
            return "${s}${specialLastPathKey}, baseUri=${baseUri})"
        }
    }
}
