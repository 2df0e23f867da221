package app

/**
 * A mutable list that counts its structural changes, so that an iterator made for it
 * ([VersionedListIterator]) can tell when the list was changed other than through that iterator.
 */
internal interface VersionedList<T> : MutableList<T> {

    /**
     * Number of changes made to the list so far; it grows with each change.
     */
    fun modCount(): Int
}

/**
 * Throws for a set on an iterator that has no element to replace: no next or previous was called,
 * or add or remove was called after the last of them.
 */
internal fun noLastReturned(): Nothing {
    throw IllegalStateException("Cannot call set before the first call to next() or previous() " +
            "or immediately after a call to add() or remove()")
}
