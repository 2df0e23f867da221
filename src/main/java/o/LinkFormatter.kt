package o

import android.text.TextUtils

/** Links shown in the rows of a detail screen (WsMapDetailsDialog): HTML anchors to a value. */
object LinkFormatter {

    /** Links to [value]: a phone number, an e-mail address or a web address. */
    class Builder(private val value: String) {

        /** [value] as a phone number, dialled when tapped. */
        fun build(): String = anchor("tel:" + value.replace(" ", ""))

        /** [value] as an e-mail address, or with [web] as a web page (http:// when it names no scheme). */
        fun buildLink(web: Boolean = false): String =
            anchor(if (!web) "mailto:$value" else if (value.contains("://")) value else "http://$value")

        private fun anchor(href: String) = "<a href=\"${TextUtils.htmlEncode(href)}\">${TextUtils.htmlEncode(value)}</a>"
    }
}
