package o

/**
 * Listener that a [TextFormatter] keeps through [TextFormatter.register], to be told of the texts
 * it splits into lines.
 */
interface FormatterListener
