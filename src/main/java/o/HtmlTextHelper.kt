package o

import android.os.Build
import android.text.Html
import org.nibor.autolink.LinkExtractor
import org.nibor.autolink.LinkType
import java.util.ArrayList
import java.util.EnumSet
import java.util.regex.Pattern
import app.Logger4

object HtmlTextHelper {

    /**
     * Transform HTML like string into spanned object.
     * @param html source HTML.
     * @param imageGetter image getter for loading images.
     * @return CharSequence in HTML.
     */
    @JvmOverloads
    fun toSpanned(
            html: String,
            imageGetter: Html.ImageGetter? = HtmlImageGetter.getInstance()
    ): CharSequence {

        // Replacements and the fallback return both work on the trimmed text.
        var htmlTmp = html.trim()

        // "Html" method does not keep tabs and line breaks, so replace
        // them in non-HTML text before converting to HTML
        try {
            // Only text without both '<' and '>' gets this treatment: "a\tb\nc" becomes
            // "a&nbsp;&nbsp;b<br />c".
            if (!isHtmlLike(htmlTmp)) {
                htmlTmp = htmlTmp.replace("\t", "&nbsp;&nbsp;")
                htmlTmp = htmlTmp.replace("\n", "<br />")
            }

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(htmlTmp, Html.FROM_HTML_MODE_LEGACY, imageGetter, null)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(htmlTmp, imageGetter, null)
            }
        } catch (e: Exception) {
            // On failure the plain string is returned, including any tab and line break
            // replacements already made.
            Logger4.e(e, "fromHtml($htmlTmp)")
        }

        // else just return
        return htmlTmp
    }

    /**
     * Detects if sending string contains html like data.
     * @param text raw string.
     * @return `true` if html like data has been found.
     */
    fun isHtmlLike(text: String): Boolean {
        // Both characters may appear anywhere and in any order, so "x > 1 and y < 2" also counts
        // as HTML-like.
        return text.contains("<") && text.contains(">")
    }

    /**
     * Checks if text contains only BR tags and comments, so it may be handled as simple plain text.
     * @return `true` if text contains only BR and comments
     */
    fun containsOnlyBrOrComments(html: String): Boolean {
        // The pattern has one group, so each match checks a single tag. Text without tags,
        // including an empty string, returns true.
        val matcher = Pattern.compile("(<[^>]*>)").matcher(html)
        while (matcher.find()) {
            val num = matcher.groupCount()
            if (num > 0) {
                for (i in 1..num) {
                    val tmp = matcher.group(i) ?: ""
                    // BR tags match in any letter case, but only in these three spellings.
                    if (!tmp.equals("<br>", ignoreCase = true)
                            && !tmp.equals("<br/>", ignoreCase = true)
                            && !tmp.equals("<br />", ignoreCase = true)
                            && (!tmp.startsWith("<!--") || !tmp.endsWith("-->"))) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Fast analyze given raw text.
     * @param text raw text for analyze.
     * @return text kind defined by analyzer.
     */
    fun analyzeText(text: String): TextKind {
        var simpleHtmlFound = false
        // Captures the tag name after '<', skipping closing tags, "<!" constructs and a '<'
        // followed by whitespace, e.g. "<b>x</b>" yields "b" and "a < b" yields nothing.
        val matcher = Pattern.compile("<([^>/!\\s]+)").matcher(text)
        while (matcher.find()) {
            val num = matcher.groupCount()
            if (num > 0) {
                for (i in 1..num) {
                    val tmp = (matcher.group(i) ?: "").lowercase()
                    when(tmp) {
                        "strong",
                        "a",
                        "b",
                        "i",
                        "p",
                        "s",
                        "u",
                        "br",
                        "li",
                        "ul",
                        "div",
                        "sub",
                        "sup",
                        "small" -> {
                            simpleHtmlFound = true
                        }
                        else -> {
                            Logger4.d("analyzeText(), text marked as 'HTML_COMPLEX' because of '$tmp'")
                            // The first tag outside the list decides the result, even when it
                            // follows simple tags.
                            return TextKind.HTML_COMPLEX
                        }
                    }
                }
            }
        }

        if (simpleHtmlFound) {
            return TextKind.HTML_SIMPLE
        }
        return TextKind.PLAIN
    }

    /**
     * Transform sending HTML in small snippets into valid complete HTML document.
     * Can do minimal processing for supported tags or for automatic dynamic formatting.
     *
     * @param source source code for snippet, preferably in HTML, but it can be plain text.
     * @param defPadding default padding used in resulting HTML document.
     * @return complete HTML document.
     */
    fun toHtmlDocument(source: String, defPadding: Int = 8): String {
        // detect kind of source text
        var sourceWorking = source
        val isHtml = isHtmlLike(sourceWorking)
        // Both checks run on the source before any replacement.
        val onlyBr = containsOnlyBrOrComments(sourceWorking)

        // in case of non HTML or Simple text
        if (!isHtml || onlyBr) {
            // replace line breaks
            if (!isHtml) {
                // Text made only of BR tags and comments keeps its raw line breaks; only non-HTML
                // text has them converted.
                sourceWorking = Pattern.compile("\n").matcher(sourceWorking).replaceAll("<br />")
            }

            // cover line which "looks like" links into "a href" tags
            sourceWorking = Pattern.compile(
                    "(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")
                    .matcher(sourceWorking).replaceAll("<a href=\"\$0\">\$0</a>")
        }

        // append preformatted font
        sourceWorking = Pattern.compile("<pre>")
                .matcher(sourceWorking).replaceAll("<pre style=\"white-space: pre-wrap;\">")

        // if possible only for non-complete html, append html header & footer
        return if (sourceWorking.contains("<html>")
                || sourceWorking.contains("<body>")) {
            sourceWorking
        } else {
            // The header opens a div that the footer closes, so the two must stay paired.
            StringBuilder().apply {
                appendHeader(this, defPadding)
                append(sourceWorking)
                appendFooter(this)
            }.toString()
        }
    }

    /**
     * Extract all URL addresses from given text.
     *
     * @param text       text to be processed
     * @param unique `false` if all found addresses should
     * be returned, `true` for unique only
     * @return array with all detected addresses
     */
    @JvmOverloads
    fun getUrls(text: String,
            unique: Boolean = true): MutableList<String> {
        // create list to return
        val toRet = ArrayList<String>()

        // check if we have any text
        if (text.isBlank()) {
            return toRet
        }

        // prepare links finder
        val finder = LinkExtractor.builder()
                .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW))
                .build()

        // find all links entries
        val nn = finder.extractLinks(text)
        for (range in nn) {
            val link = text.substring(range.beginIndex, range.endIndex)
            // The uniqueness check scans the list for each link, which is quadratic in the number
            // of links.
            if (!unique || !toRet.contains(link)) {
                toRet.add(link)
            }
        }

        // return list with URLs
        return toRet
    }

    /**
     * Extract all images from given HTML text.
     *
     * @param text       text to be processed
     * @param unique `false` if all found addresses should
     * be returned, `true` for unique only
     * @return list with all detected images and its components
     */
    fun extractImages(
            text: String, unique: Boolean = false): MutableList<Pair<String, String>> {

        // create list to return
        val toRet = ArrayList<Pair<String, String>>()

        // check if we have any text
        if (text.isBlank()) {
            return toRet
        }

        // find all links entries
        val regex = "(<img[^>]+src=[\"']?(https://[^\"'>]+)[\"']?[^>]*>)"
        val m = Pattern.compile(regex).matcher(text)
        while (m.find()) {
            // extract image & URL
            val image = m.group(1)
            val url = m.group(2)

            // store data
            if (!unique || toRet.none { it.second == url }) {
                toRet.add(Pair(image, url))
            }
        }

        // return list with URLs
        return toRet
    }

    // method for creating default header
    fun appendHeader(sb: StringBuilder, _padding: Int = 8) {
        sb.append("<!doctype html>")
        sb.append("<html>\n")
        sb.append("\t<head>\n")
        sb.append("\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n")
        sb.append("\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\" />\n")
        sb.append("\t</head>\n")
        sb.append("\t<body>\n")
        // The padding is written in pixels, e.g. 8 gives "padding: 8px;".
        sb.append("\t\t<div style=\"padding: $_padding" + "px;\">")
    }

    // method for creating default footer
    fun appendFooter(sb: StringBuilder) {
        sb.append("\t\t</div>\n")
        sb.append("\t</body>\n")
        sb.append("</html>\n")
    }

    /**
     * Kind of text detected by analyzer.
     */
    enum class TextKind {
        PLAIN,
        HTML_SIMPLE,
        HTML_COMPLEX
    }
}
