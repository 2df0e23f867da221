/*
 * Bridges TextClipboard to the Android clipboard service: setText stores the plain-text form of
 * rich text as the primary clip, and text reads back only the first item of the primary clip.
 */
package o

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context

/**
 * An implementation of [TextClipboard] using Android ClipboardManager service.
 */
class AndroidTextClipboard(private val clipboard: ClipboardManager) :
    TextClipboard {
    constructor(context: Context) : this(context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {}

    override fun setText(text: RichText) {
        val data = ClipData.newPlainText("plain text", RichTextConversions.toText(text))
        clipboard.setPrimaryClip(data)
    }

    override val text: RichText?
        get() {
            val data = clipboard.primaryClip
            // A missing or empty clip yields null instead of reaching getItemAt(0).
            if (data != null && data.itemCount > 0) {
                val item = data.getItemAt(0)
                return RichTextConversions.fromText(item?.text)
            }
            return null
        }

    override fun hasText(): Boolean {
        val description: ClipDescription? = clipboard.primaryClipDescription
        return description?.hasMimeType("text/*") ?: false
    }
}
