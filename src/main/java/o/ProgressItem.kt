package o

/**
 * One item of a task's progress: its text, the item before it, the suffix shown after the text
 * and its weight, the amount it adds to the processed total.
 */
interface ProgressItem {

    /** Text of the item, null if it has none. */
    fun text(): String?

    /** The item before this one, null for the first. */
    fun previous(): ProgressItem?

    /** Text shown after the item's text. */
    fun suffix(): String

    /** Amount this item adds to the processed total. */
    fun weight(): Long
}
