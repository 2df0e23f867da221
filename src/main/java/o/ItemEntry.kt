package o

/**
 * One entry of a list of items, shown by its [text].
 */
class ItemEntry(val text: String)
