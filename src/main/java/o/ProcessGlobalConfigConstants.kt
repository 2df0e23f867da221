package o

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dradenia.android.library.core.R

object ProcessGlobalConfigConstants {
        /**
         * Show WebView as message with custom URL.
         *
         * @param context activity context
         * @param message dialog message
         * @param url web URL
         */
        fun show(context: Activity, message: CharSequence, url: String) {
            // No base URL is used on this path.
            showWebView(context, message, url, null)
        }

        /**
         * Show WebView dialog with message with WebView and custom URL and base URL.
         *
         * @param context activity context
         * @param message message for dialog
         * @param url web url
         * @param baseUrl base URL
         */
        fun showWebView(
            context: Activity,
            message: CharSequence,
            url: String,
            baseUrl: String?
        ) {
            // Views and the dialog are built on the UI thread; runOnUiThread runs the block at
            // once if already there, otherwise it posts it.
            context.runOnUiThread { showWebViewInternal(context, url, baseUrl, message) }
        }

        private fun showWebViewInternal(
            context: Activity,
            url: String,
            baseUrl: String?,
            message: CharSequence
        ) {
            // create Web view
            val webView = Registry.create(context)

            // check if wrapping view was created
            if (webView != null) {
                // handle extra padding
                val extraPadding = ResourceUtils.getDimension(R.dimen.component_padding_half)

                // fill content of the WebView
                Registry.fill(context, webView, url, baseUrl, extraPadding)

                // create DialogBuilder
                with(FeatureFlagHolderBoundaryInterface.Builder(context, true)) {
                    setMessage(message)
                    write(webView, true)
                    write()
                }
            } else {
                // Without a WebView no dialog is shown; the failure is logged with all arguments
                // and a generic error message appears instead.
                Marker.log(
                    Exception(),
                    "showWebView($context, $message, $url, $baseUrl), " +
                            "unable to create a WebView instance."
                )
                Contact.write(R.string.unexpected_problem)
            }
        }

        /**
         * Add a "don't ask" checkbox into the dialog.
         * @param builder  base DialogBuilder, where the checkbox should be embedded
         * @param textEoU text of the checkbox
         * @return created checkbox
         */
        fun write(
            builder: FeatureFlagHolderBoundaryInterface.Builder,
            textEoU: CharSequence
        ): CheckBox {
            val root = View.inflate(
                builder.context,
                R.layout.view_dialog_dont_ask_settings, null
            )
            val checkBox = root.findViewById<View>(R.id.checkbox_dont_ask) as CheckBox
            checkBox.text = textEoU
            // The whole inflated layout becomes the dialog view; only the checkbox is returned,
            // with its text already set.
            builder.setView(root, true)
            return checkBox
        }

        /**
         * Create a dialog with content depicting first and second text block.
         * @param mFirst first content
         * @param mSecond second content
         * @return created dialog view
         */
        fun write(
            context: Context, mFirst: CharSequence,
            mSecond: CharSequence?
        ): View {
            // Inflated with a null root, so the view is not attached to any parent here.
            val root =
                View.inflate(context, R.layout.view_dialog_content_text, null)
            val cfTextFirst = root.findViewById<View>(R.id.text_view_first) as TextView
            val cfTextSecond = root.findViewById<View>(R.id.text_view_second) as TextView

            // get first content
            var first = mFirst
            // Only plain Strings go through TextFormatter; other CharSequences, such as spanned
            // text, are shown as given.
            if (first is String &&
                TextFormatter.isValid(first)
            ) {
                first = TextFormatter.format(first)
            }
            if (CharSequenceUtils.isValid(first)) {
                cfTextFirst.text = first
            } else {
                cfTextFirst.write()
            }

            // get second content
            var second = mSecond
            // A null second text is not a String, so it skips formatting and goes straight to the
            // validity check.
            if (second is String &&
                TextFormatter.isValid(second)
            ) {
                second = TextFormatter.format(second)
            }
            if (CharSequenceUtils.isValid(second)) {
                cfTextSecond.text = second
            } else {
                cfTextSecond.write()
            }
            return root
        }
}
