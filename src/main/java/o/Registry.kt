package o

import android.app.Activity
import android.webkit.WebView

/**
 * How the app's web pages are set up and what they do with the links opened in them.
 */
object Registry {

    /** Sets up web views and loads pages into them. */
    class WebViewConfigurer {

        /** [webView] gets the app's settings: it may show files (spoiler pages are files). */
        fun configure(webView: WebView) {
            webView.settings.allowFileAccess = true
        }

        /** [webView] loads the pages given to [loadPage]. */
        fun attachLoader(webView: WebView) {
            ViewHelper.prepare(webView)
        }

        /** Shows [data] (HTML, relative links from [url]) or, without data, the page at [url]. */
        fun loadPage(webView: WebView, url: String?, data: String?) {
            if (!data.isNullOrEmpty()) {
                webView.loadDataWithBaseURL(url, data, "text/html", "UTF-8", null)
            } else if (!url.isNullOrEmpty()) {
                webView.loadUrl(url)
            }
        }
    }

    @JvmField
    val webViewConfigurer = WebViewConfigurer()

    /**
     * A link [url] opened in a page of [activity]: web addresses stay in the page (false), other
     * links go to the app that handles them (true). [title] and [silent] are not used.
     */
    @JvmStatic
    fun handleUrl(activity: Activity?, url: String?, title: String, silent: Boolean): Boolean {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
            return false
        }
        LinkActions.open(activity, url)
        return true
    }
}
