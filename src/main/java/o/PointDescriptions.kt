package o

import androidx.core.text.HtmlCompat

/**
 * Description of a point as shown in texts.
 */
object PointDescriptions {

    /**
     * @param maxLength at most this many characters, 0 for no limit
     * @param plainText `true` to drop the HTML markup of the description
     * @return description of [record], an empty text when it has none
     */
    fun getDescription(record: RecordBase, maxLength: Int, plainText: Boolean): String {
        var text = Descriptions.of(record) ?: return ""
        if (plainText) {
            text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
        }
        return if (maxLength > 0 && text.length > maxLength) text.substring(0, maxLength) else text
    }
}
