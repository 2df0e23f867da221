package o

/** Editor of the options of an enumeration attribute. */
object EnumItemsEditor {

    /** The options are now [items]. */
    class ItemsChanged(private val items: List<EnumerationEntry>) {
        fun items(): List<EnumerationEntry> = items
    }
}
