/*
 * Stand-in for the autolink library's link finder (org.nibor.autolink:autolink), which the build
 * does not serve; used by o/HtmlTextHelper.kt to find the web addresses of a text. Only the members
 * the project calls: a builder that picks link types and a finder of URL ("scheme://...") and WWW
 * ("www....") links.
 */
package org.nibor.autolink

import java.util.EnumSet
import java.util.regex.Pattern

/** Kind of a link found in text. */
enum class LinkType {
    /** Address with a scheme, such as "https://example.org". */
    URL,

    /** Address starting with "www." and no scheme. */
    WWW,

    /** E-mail address. */
    EMAIL
}

/** Position of one link in the text: [beginIndex] inclusive, [endIndex] exclusive. */
interface LinkSpan {
    val type: LinkType
    val beginIndex: Int
    val endIndex: Int
}

/** Finds links of the chosen types in text. */
class LinkExtractor private constructor(private val linkTypes: Set<LinkType>) {

    /** Links of [input] in their order; a "www." inside a URL link is not found twice. */
    fun extractLinks(input: CharSequence): Iterable<LinkSpan> {
        val links = ArrayList<LinkSpan>()
        val matcher = LINK.matcher(input)
        while (matcher.find()) {
            val type = when {
                matcher.group(1) != null -> LinkType.URL
                matcher.group(2) != null -> LinkType.WWW
                else -> LinkType.EMAIL
            }
            if (type !in linkTypes) {
                continue
            }
            var end = matcher.end()
            // closing punctuation at the end of a link belongs to the sentence
            while (end > matcher.start() && input[end - 1] in TRAILING) {
                end--
            }
            links.add(Span(type, matcher.start(), end))
        }
        return links
    }

    private class Span(
        override val type: LinkType,
        override val beginIndex: Int,
        override val endIndex: Int
    ) : LinkSpan

    /** Builder of a [LinkExtractor]; all link types unless [linkTypes] is called. */
    class Builder internal constructor() {

        private var linkTypes: Set<LinkType> = EnumSet.allOf(LinkType::class.java)

        /** Finds only links of [types]. */
        fun linkTypes(types: Set<LinkType>): Builder {
            linkTypes = EnumSet.copyOf(types)
            return this
        }

        fun build(): LinkExtractor = LinkExtractor(linkTypes)
    }

    companion object {

        private const val TRAILING = ".,:;!?\"')]"

        private val LINK: Pattern = Pattern.compile(
            "(\\b[a-zA-Z][a-zA-Z0-9+.-]*://[^\\s<>\"]+)" +
                "|(\\bwww\\.[^\\s<>\"]+)" +
                "|([a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,})"
        )

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
