package o

/**
 * Gives the URL at an index (of a list of links, such as the pages of a help or a store item),
 * or null when there is none at that index.
 */
abstract class UrlProvider {

    /** The URL at [index], or null. */
    abstract fun urlFor(index: Int): LocalizedUrl?
}
