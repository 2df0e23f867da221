package o

import android.app.Activity
import android.app.AlertDialog
import android.webkit.WebView

/**
 * Dialog that shows a piece of HTML (such as the detail of a map's grid item) under a title, its
 * relative links resolved against a base URL.
 */
object HtmlDialog {

    /** Shows [html] titled [title] over [activity]; nothing without a running activity. */
    fun show(activity: Activity?, title: String, html: String, baseUrl: String?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val webView = WebView(activity)
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(webView)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
