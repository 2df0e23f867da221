package o

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Copies texts to the system clipboard.
 */
object ClipboardUtils {

    /**
     * Copy [text] to the clipboard.
     */
    @JvmStatic
    fun copy(context: Context, text: CharSequence) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
