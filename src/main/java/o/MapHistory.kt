package o

/**
 * Maps shown lately on the main map, the last one first: offline maps by the path of their file,
 * online maps by their id. The map menu switches to the one shown before the current one.
 */
object MapHistory {

    private const val MAX_ENTRIES = 10

    /** A map shown lately. */
    sealed class Entry

    /** Online map of the id [id]. */
    class Custom(private val id: Int) : Entry() {
        fun getId(): Int = id

        override fun equals(other: Any?): Boolean = other is Custom && other.id == id

        override fun hashCode(): Int = id
    }

    /** Offline map of the file at [path]. */
    class Default(private val path: String) : Entry() {
        fun getPath(): String = path

        override fun equals(other: Any?): Boolean = other is Default && other.path == path

        override fun hashCode(): Int = path.hashCode()
    }

    private val entries = ArrayList<Entry>()

    /** Maps shown lately, the last one first. */
    fun getEntries(): List<Entry> = synchronized(entries) { ArrayList(entries) }

    /** [entry] was shown now: it goes first (once in the list). */
    fun add(entry: Entry) {
        synchronized(entries) {
            entries.remove(entry)
            entries.add(0, entry)
            while (entries.size > MAX_ENTRIES) {
                entries.removeAt(entries.size - 1)
            }
        }
    }
}
