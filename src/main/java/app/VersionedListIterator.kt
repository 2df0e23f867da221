package app

import app.IndexChecks.checkIndex
import java.util.ConcurrentModificationException

/**
 * Create new iterator for [VersionedList].
 */
internal class VersionedListIterator<T> constructor(
        list: VersionedList<T>, index: Int)

    : MutableListIterator<T> {

    /**
     * Reference to list.
     */
    private val list: VersionedList<T> = list

    private var cursor: Int = 0

    private var expectedModCount: Int = 0

    // last retrieved index
    private var lastRet = -1

    init {
        // cursor is the index last passed, not the next one: for index 2, cursor is 1, so next()
        // gives element 2 and previous() element 1.
        cursor = index - 1
        // Any list change made other than through this iterator makes later next, previous, add,
        // remove or set throw.
        expectedModCount = list.modCount()
    }

    override fun hasPrevious(): Boolean {
        return cursor >= 0
    }

    override fun nextIndex(): Int {
        return cursor + 1
    }

    override fun previous(): T {
        checkForComodification()

        val i = cursor
        checkIndex(i, list.size)

        // store actually retrieved value
        lastRet = i

        // get actual value
        val element = list.get(i)

        // prepare the next one
        cursor -= 1

        return element
    }

    override fun previousIndex(): Int {
        return cursor
    }

    override fun add(element: T) {
        checkForComodification()

        val i = cursor

        // force add to the list
        list.add(i + 1, element)
        lastRet = -1
        // Advancing past the new element means next() continues with what followed the insertion
        // point.
        cursor += 1

        // set new expected modification count
        expectedModCount = list.modCount()
    }

    override fun hasNext(): Boolean {
        return cursor < list.size - 1
    }

    override fun next(): T {
        checkForComodification()

        val i = cursor + 1

        // store actually retrieved value
        lastRet = i

        checkIndex(i, list.size)

        // get actual value
        val element = list.get(i)

        // get current lastRet to next
        cursor = i

        // return element
        return element
    }

    override fun remove() {
        checkForComodification()

        if (lastRet < 0) {
            noLastReturned()
        }

        // run remove
        list.removeAt(lastRet)

        cursor = lastRet - 1
        lastRet = -1

        // set new expected modification count
        expectedModCount = list.modCount()
    }

    override fun set(element: T) {
        checkForComodification()

        // set needs a preceding next or previous with no add or remove since.
        if (lastRet < 0) {
            noLastReturned()
        }

        list.set(lastRet, element)

        // set new expected modification count
        expectedModCount = list.modCount()
    }

    private fun checkForComodification() {
        if (list.modCount() != expectedModCount) {
            throw ConcurrentModificationException()
        }
    }
}
