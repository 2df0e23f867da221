package o

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import app.Logger4
import com.dradenia.locus.core.R

/**
 * Helper class for accessing content of application clipboard.
 */
object ClipboardHelper {

    /**
     * Return first non-empty text found in current application clipboard.
     */
    fun firstNonEmptyText(): CharSequence {
        // get application clipboard
        val cd = getClipData() ?: return ""

        // iterate and return first non-empty text
        for (i in 0 until cd.itemCount) {
            // An item holding no text returns null here, so it is skipped like an empty one.
            val text = cd.getItemAt(i).text
            if (text != null && text.isNotEmpty()) {
                return text
            }
        }

        // if we are here, just return empty string
        return ""
    }

    /**
     * Return String description of content from clipboard.
     */
    fun describeClipboard(): String {
        // get application clipboard
        val cd = getClipData() ?: return ""

        // create content
        val sb = StringBuilder("CLIPBOARD CONTENT\n")
        sb.append("Label: ").append(cd.description.label).append("\n")
        sb.append("Meta: ")
        // A separator follows every MIME type but the last, which ends with a blank line; with no
        // types, nothing follows "Meta: ".
        val mimeTempLimit = cd.description.mimeTypeCount
        for (j in 0 until mimeTempLimit) {
            sb.append(cd.description.getMimeType(j))
            if (j < mimeTempLimit - 1) {
                sb.append(", ")
            } else {
                sb.append("\n\n")
            }
        }

        // append main data
        for (i in 0 until cd.itemCount) {
            // Items are numbered from 1 for display.
            sb.append("Item ").append(i + 1).append(" - text:\n")
            // Missing text or HTML is appended as "null" rather than skipped.
            sb.append(cd.getItemAt(i).text).append("\n\n")
            sb.append("Item ").append(i + 1).append(" - html:\n")
            sb.append(cd.getItemAt(i).htmlText).append("\n\n")
        }

        // return created content
        return sb.toString()
    }

    /**
     * Get current application clipboard data.
     *
     * @return current application clipboard data
     */
    private fun getClipData(): ClipData? {
        // get clipboard
        val clipboard = AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // This is null when the clipboard holds nothing; a clip with no items is also turned into
        // null below, so callers see only null or data with items.
        val cd = clipboard.primaryClip
        Logger4.d("ClipboardHelper", "getClipData(), clip: $cd")

        // check data
        return cd?.takeIf { cd.itemCount != 0 }
    }

    /**
     * Copy text to clipboard.
     *
     * @param activity  activity used to open access to clipboard
     * @param text      text to be copied
     */
    fun copyText(activity: Activity, text: CharSequence) {
        copyToClipboard(activity, text)
    }

    /**
     * Copy text into application clipboard.
     *
     * @param activity      application activity
     * @param text          text to be copied
     * @param resultMessage message about copying
     */
    fun copyToClipboard(activity: Activity, text: CharSequence,
                        resultMessage: CharSequence = ResourceUtils.getString(R.string.text_copied_to_clipboard)) {
        try {
            val clipData = ClipData.newPlainText("text", text)
            with(activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {
                setPrimaryClip(clipData)
            }

            // An empty message skips the confirmation, but the text is still copied.
            if (resultMessage.isNotEmpty()) {
                with(InfoBar.Builder(InfoBar.Style.INFO, InfoBar.Duration.MEDIUM)) {
                    setText(resultMessage)
                    setIcon(ResourceUtils.getDrawable(R.drawable.ic_share))
                    // The message action reopens the copied text in a viewer.
                    setAction { showText(activity, text) }
                    show()
                }
            }
        } catch (e: Exception) {
            // Any failure is logged and shown as a generic error; nothing is rethrown.
            Logger4.e(e, "ClipboardHelper", "copyToClipboard($activity, $text)")
            ErrorLogger.showError()
        }
    }

    /**
     * Display copied text.
     *
     * @param activity  current activity
     * @param text      text to be displayed
     */
    private fun showText(activity: Activity, text: CharSequence) {
        HtmlDialog.show(activity, "", TextUtils.htmlEncode(text.toString()), null)
    }
}
