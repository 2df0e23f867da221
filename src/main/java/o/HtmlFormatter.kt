package o

import androidx.core.text.HtmlCompat

/** Shows texts that carry HTML markup as styled text. */
object HtmlFormatter {

    private val TAG = Regex("<\\s*/?\\s*[a-zA-Z][^>]*>")

    /** True when [text] holds HTML tags. */
    fun canFormat(text: String): Boolean = TAG.containsMatchIn(text)

    fun format(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun wrap(text: String): CharSequence = format(text)

    /** [text] with HTML markup as styled text; [imageGetter] loads its images (none if null). */
    @JvmStatic
    @JvmOverloads
    fun formatHtml(text: String, imageGetter: android.text.Html.ImageGetter? = null): CharSequence =
        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)

    fun fromHtml(text: String): CharSequence = format(text)
}

/**
 * Texts with HTML markup, under the name these callers use: [HtmlFormatter].
 */
typealias HtmlText = HtmlFormatter
