package o

/**
 * XML helper functions
 *
 */
object XmlHelper {
    /**
     * Wraps a string in a CDATA section, splitting any "]]>" it contains
     */
    fun cdata(raw: String): String {
        // "]]>" would end the section early, so it is split across two sections: "a]]>b" becomes
        // "<![CDATA[a]]]]><![CDATA[>b]]>".
        return "<![CDATA[" + raw.replace("]]>".toRegex(), "]]]]><![CDATA[>") + "]]>"
    }

    /**
     * Escapes a string, returning it unchanged when escaping yields null
     */
    fun escape(html: String): String {
        val escape: String? = TextEscaper.escape(html)
        return if (escape != null) escape else html
    }

    /** A text (a description, maybe with markup) escaped for an element's content; empty for null. */
    fun format(text: String?): String = if (text == null) "" else escape(text)
}
