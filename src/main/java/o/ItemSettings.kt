package o

/**
 * Settings of the items of a list.
 */
interface ItemSettings {

    /** Tells which items (by ID) a list leaves out. */
    fun interface Filter {

        /** True when the item [id] is left out. */
        fun isFiltered(id: Int): Boolean
    }
}
