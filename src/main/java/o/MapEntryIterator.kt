/*
 * Base iterator over a TrackedMap's entries that reads one entry ahead, so hasNext only checks the
 * buffered entry. Subclasses call advance to step forward and then read lastReturned.
 */
package o

import java.util.ConcurrentModificationException

internal abstract class MapEntryIterator<K, V>(
    val map: TrackedMap<K, V>,
    private val iterator: Iterator<Map.Entry<K, V>>
) {
    /**
     * Recorded at creation and refreshed after each remove, so only changes made outside this
     * iterator make remove throw.
     */
    private var expectedModCount = map.modificationCount()

    private var lastEntry: Map.Entry<K, V>? = null
    private var nextEntry: Map.Entry<K, V>? = null

    init {
        // Buffers the first entry in upcoming; lastReturned stays null until the next advance.
        advance()
    }

    fun remove() {
        if (map.modificationCount() != expectedModCount) {
            throw ConcurrentModificationException()
        }
        // Throws when nothing has been returned yet or the entry was already removed.
        val last = lastReturned ?: throw IllegalStateException()
        // remove from source
        map.remove(last.key)

        // Clearing the entry makes a second remove in a row throw IllegalStateException.
        lastEntry = null
        expectedModCount = map.modificationCount()
    }

    operator fun hasNext(): Boolean {
        return upcoming != null
    }

    // the upcoming entry becomes the last returned one, the next one is read ahead
    protected fun advance() {
        lastEntry = nextEntry

        nextEntry = if (iterator.hasNext())
            iterator.next()
        else
            null
    }

    protected val lastReturned: Map.Entry<K, V>?
        get() = lastEntry

    protected val upcoming: Map.Entry<K, V>?
        get() = nextEntry
}
