package app
import o.StringUtils
import o.ResourceUtils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import o.AuthCredential
import o.AuthResult
import java.io.File
import java.util.Locale
import o.LogCategory
import o.LogFormatter
import o.LogLevel

object WebViewUtils {

    // ########################################
    // ## Content creation and loading
    // ########################################

    fun create(context: Context): WebView? {
        return try {
            // Any inflation failure is logged and reported as null.
            View.inflate(context, com.dradenia.android.library.core.R.layout.layout_webview, null) as WebView
        } catch (error: Exception) {
            Logger4.e(error, "create($context)")
            return null
        }
    }

    @JvmStatic
    fun load(context: Context, webView: WebView, codeId: String?, baseUrl: String?, brushFlags: Int = 0) {
        // get data
        val codeIdCorrect = codeId ?: ""
        // Null values become empty strings, so a null base resolves to the app directory itself.
        val baseUrlCorrect = baseUrl ?: ""

        // prepare for load
        CommonUtils2.getOrPut(webView)

        // transparent background
        webView.setBackgroundColor(Color.TRANSPARENT)

        // configure client
        configureClient(context, webView, baseUrlCorrect)

        // load content
        loadContent(webView, baseUrlCorrect, HtmlGenerator.generate(codeIdCorrect, brushFlags))
    }

    /**
     * Configure [WebView] object for given context.
     */
    private fun configureClient(context: Context, webView: WebView, baseUrl: String) {
        // configure other settings
        configureSettings(webView)

        // set WebView client
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Passing false for ignoreGgtWrigoPage means any link that no earlier branch
                // handles is opened outside this WebView.
                return shouldOverrideUrl(context, url, baseUrl, false)
            }

            override fun onPageFinished(view: WebView, url: String) {
            }
        }
    }

    /**
     * Configure [WebView] preferences and other elements.
     */
    fun configureSettings(webView: WebView) {

        // prepare settings
        webView.settings.javaScriptEnabled = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // set new web settings if possible
        applyDarkTheme(webView)

        // set WebView chrome client
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                // The message is built only when debug logging is enabled.
                LogCategory.getInstance().takeIf { it.getConfig().priority <= LogLevel.DEBUG.priority }?.let { logger ->
                    Logger4.d(null, LogFormatter.format(logger, "WebView.log"), "onConsoleMessage($consoleMessage), " +
                            "level: ${consoleMessage?.messageLevel()}, " +
                            "line: ${consoleMessage?.lineNumber()}, " +
                            "message: ${consoleMessage?.message()}")
                }
                // False keeps the default console handling.
                return false
            }
        }
    }

    /**
     * Enable dark rendering of [WebView] content when dark mode is active and supported.
     */
    fun applyDarkTheme(webView: WebView) {
        // check if it is active
        if (ThemeUtils.darkModeEnabled() && AuthCredential.read("FORCE_DARK")) {
            if (CommonUtils.isApi33Plus) {
                webView.settings.isAlgorithmicDarkeningAllowed = true
            } else {
                // Used on devices below API 33, where algorithmic darkening is not available.
                AuthResult.RemoteActionCompatParcelizer(webView.settings, 2)
            }
        }
    }

    /**
     * Load final content into [WebView] object.
     */
    fun loadContent(webView: WebView, baseUrl: String?, code: String) {
        // Null means the app directory itself.
        val baseUrl = baseUrl ?: ""
        // A base that is already a file URL is used unchanged.
        if (baseUrl.startsWith("file://")) {
            webView.loadDataWithBaseURL(baseUrl, code, "text/html", "utf-8", null)
            return
        }

        val appDir = AppDirectories.getInstance().appDir()
        if (appDir != null) {
            // prepare file path
            var basePath = File(appDir, baseUrl).absolutePath
            if (!basePath.startsWith("/")) {
                basePath = "/$basePath"
            }
            // The trailing slash makes relative links resolve inside that directory rather than
            // its parent.
            webView.loadDataWithBaseURL("file://$basePath/", code,
                "text/html", "utf-8", null)

        } else {
            // Without an app directory there is no base, so relative links cannot resolve to local
            // files.
            webView.loadDataWithBaseURL(null, code,
                "text/html", "utf-8", null)
        }
    }

    // ########################################
    // ## Url choice
    // ########################################

    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate")
    fun shouldOverrideUrl(context: Context, url: String, baseUrl: String,
                          ignoreGgtWrigoPage: Boolean): Boolean {
        Logger4.d("shouldOverrideUrlLoading($context, $url, $baseUrl)")

        // check if we have valid url
        if (!StringUtils.isNonEmpty(url)) {
            // False leaves an empty url to the WebView.
            return false
        }

        // if we have some special prefix, handle that url in different way
        if (url.startsWith("external:")) {
            // 9 is the length of "external:".
            IntentUtils.openUrl(context, url.substring(9))
            return true
        }
        if (url.startsWith("image:")) {
            // 6 is the length of "image:".
            IntentUtils.openUrl(context, url.substring(6))
            return true
        }

        // check what content type it is
        if (url.startsWith("file://")) {
            // fix content that provide URL even do not have to
            val indexBase = url.indexOf(baseUrl)
            // With an empty baseUrl, indexOf returns 0 and the whole url is tested.
            if (indexBase >= 0) {
                val urlCorrect = url.substring(indexBase + baseUrl.length)
                if (DoubleChecks.isValidUrl(urlCorrect)) {
                    Logger4.d("shouldOverrideUrlLoading(), url " +
                            "'$urlCorrect' incorrectly supplied as '$url'")
                    IntentUtils.openUrl(context, urlCorrect)
                    return true
                }
            }

            // it's a local file
            return handleLocalFile(context, url, baseUrl)
        }

        // handle PDF files
        if (url.lowercase(Locale.ROOT).endsWith(".pdf")) {
            return handlePdfFile(context, url)
        }

        // let's check by domain
        var ignoreByDomain = ignoreGgtWrigoPage
        // Cartridge pages override the caller's flag and still open externally.
        if (url.contains("www.wherigo.com/cartridge/")) {
            ignoreByDomain = false
        }

        when {
            // app link
            url.contains("applinks.example") -> {
                IntentUtils.openUrl(context, url, context.packageName)
                return true
            }

            // if we already decide to not interrupt this action, just return false
            ignoreByDomain -> {
                return false
            }

            // open in external application
            else -> {
                IntentUtils.openUrl(context, url)
                return true
            }
        }
    }

    /**
     * Handle URL that defines a path to some local file (or directory) on device.
     */
    private fun handleLocalFile(context: Context, url: String, baseUrl: String): Boolean {
        try {
            Logger4.d("handleLocalFile($context, $url, $baseUrl)")

            // pre-define some variables
            val fileRelPath = url.substring(7)

            // check if file path is absolute
            if (FileUtils2.isAbsolutePath(fileRelPath)) {
                Logger4.d("  found absolute path: $fileRelPath")
                IntentUtils.openFile(context, File(fileRelPath))
                return true
            }

            // check presence of file in app directory
            for (dir in AppDirectories.getInstance().dirs()) {
                // check in application dir
                val file1 = File(dir, fileRelPath)
                if (file1.exists()) {
                    Logger4.d("  found relative path (to app dir): $file1")
                    IntentUtils.openFile(context, file1)
                    return true
                }

                // check in base URL
                val file2 = File(dir.toString() + baseUrl, fileRelPath)
                if (file2.exists()) {
                    Logger4.d("  found relative path (to app dir, baseUrl): $file2")
                    IntentUtils.openFile(context, file2)
                    return true
                }
            }

            // check if file is present in baseUrl
            val dirPath = baseUrl.removePrefix("file://")
            val file = File(dirPath, fileRelPath)
            if (baseUrl.startsWith("file://") && file.exists()) {
                Logger4.d("  found absolute path (baseUrl): $file")
                IntentUtils.openFile(context, file)
                return true
            }

            // final notification to user
            if (CommonUtils.notifyMissingFiles) {
                UserMessages.Notifier.showMessage(ResourceUtils.getString(
                    com.dradenia.android.library.core.R.string.problem_with_file_X, fileRelPath))
                // Returning true here and below keeps the WebView from navigating to a file that
                // was not found.
                return true
            }

            // open as web url anyway
            IntentUtils.openUrl(context, url)

            // final
            return true

        } catch (error: Exception) {
            Logger4.e(error, "handleLocalFile($context, $url, $baseUrl)")
        }

        // Reached only after an exception.
        return false
    }

    /**
     * Handle PDF file.
     */
    private fun handlePdfFile(context: Context, url: String): Boolean {
        try {
            // Check #1 - mime-type
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(url), "application/pdf")
            }.also {
                if (IntentUtils.canHandleIntent(context, it)) {
                    context.startActivity(it)
                    return true
                }
            }

            // Check #2 - Google engine
            Intent(Intent.ACTION_VIEW).apply {
                // Used only when no app accepts the PDF MIME type.
                setData(Uri.parse("http://docs.google.com/gview?embedded=true&url=$url"))
            }.also {
                if (IntentUtils.canHandleIntent(context, it)) {
                    context.startActivity(it)
                    return true
                }
            }

        } catch (error: Exception) {
            Logger4.e(error, "handlePdfFiles($url)")
        }

        // False lets the WebView try to load the PDF itself.
        return false
    }
}
