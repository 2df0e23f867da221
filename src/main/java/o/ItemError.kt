package o

/**
 * One row of a layer list: a header (only its [message]) or an entry with the object it stands for
 * in [payload] (a [MapLayer] for a layer row).
 */
class ItemError(
    val message: CharSequence?,
    val payload: Any? = null,
    val isHeader: Boolean = false,
) {

    companion object {

        /** A header row with the text [name]. */
        @JvmStatic
        fun create(name: CharSequence): ItemError = ItemError(name, null, true)
    }
}
