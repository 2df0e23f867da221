/*
 * Parsers fill themselves from a Node and then report validity; the companion parse runs both
 * steps and returns the parser, or null when invalid.
 */
package o

/**
 * Abstract parser for several tags.
 */
abstract class AbstractParser<T : CapabilitiesDocument>(
        val document: T) : SerializableBase() {

    abstract fun parse(node: Node)
    abstract fun isValid(): Boolean

    companion object {

        fun <T : AbstractParser<*>> parse(node: Node, p: T): T? {
            p.parse(node)
            return if (!p.isValid()) {
                null
            } else p
        }
    }
}
