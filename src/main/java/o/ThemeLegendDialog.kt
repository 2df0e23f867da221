package o

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import com.dradenia.android.library.core.gui.DialogFragmentEx

/**
 * Legend of a map theme: the page at the legend's address shown in a dialog under its title.
 */
class ThemeLegendDialog : DialogFragmentEx() {

    /** Takes [arguments] made by [createArguments] (and the display style). */
    fun applyArguments(arguments: Bundle) {
        this.arguments = arguments
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val page = WebView(requireContext())
        page.loadUrl(args.getString(KEY_URL) ?: "")
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(KEY_TITLE))
            .setView(page)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"

        /** Arguments of a dialog titled [title] that shows the page at [url]. */
        fun createArguments(title: String, url: String): Bundle = Bundle().apply {
            putString(KEY_TITLE, title)
            putString(KEY_URL, url)
        }
    }
}
