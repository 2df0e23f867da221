package o

/**
 * HTML form of the description of a point ([Track]), as the data export writes it.
 */
object HtmlConverter {

    /** [text] holds HTML markup (a tag). */
    @JvmStatic
    fun isEncoded(text: String?): Boolean = text != null && Regex("<[a-zA-Z/!][^>]*>").containsMatchIn(text)

    /**
     * The description (field 30) of [point] as HTML in [textColor], its name first in bold when
     * [withName], between [header] and [footer] when given; its icon (if any) is [iconSize] pixels.
     */
    fun format(point: Track, textColor: String, withName: Boolean, header: String?, footer: String?, iconSize: Int): String {
        val sb = StringBuilder("<div style=\"color:").append(textColor).append("\">")
        AttributeUtil.iconName(point)?.let {
            sb.append("<img src=\"").append(XmlHelper.escape(it)).append("\" width=\"").append(iconSize).append("\"/>")
        }
        if (withName) sb.append("<b>").append(XmlHelper.escape(point.name)).append("</b><br/>")
        header?.let { sb.append(it) }
        val text = point.getField(30).orEmpty()
        sb.append(if (isEncoded(text)) text else XmlHelper.escape(text).replace("\n", "<br/>"))
        footer?.let { sb.append(it) }
        return sb.append("</div>").toString()
    }
}
