package o

/**
 * Change of what a [LayerRowAdapter] shows: a single message in place of the rows, or the rows.
 */
sealed class AdapterUpdate {

    /** Only [text] is shown, in place of any rows. */
    class Message(val text: CharSequence) : AdapterUpdate()

    /** The [rows] are shown. */
    class Rows(val rows: List<ItemError>) : AdapterUpdate()
}
