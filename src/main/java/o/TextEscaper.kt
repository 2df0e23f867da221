package o

import android.text.TextUtils

/**
 * Escapes text for XML/HTML output: &, <, >, " and ' become entities. A null text gives null.
 */
object TextEscaper {

    @JvmStatic
    fun escape(text: String?): String? {
        if (text == null) return null
        return TextUtils.htmlEncode(text)
    }

    /** [text] escaped for HTML (see [escape]). */
    @JvmStatic
    fun escapeValue(text: String): String = TextUtils.htmlEncode(text)
}
