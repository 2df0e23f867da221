package o

/** Comparing of texts, under the name many callers use ([StringUtils]). */
typealias StringMatcher = StringUtils
