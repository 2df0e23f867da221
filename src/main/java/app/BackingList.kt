package app

/**
 * The growable list that stores the elements of a [ReadOnlyList].
 */
typealias BackingList<E> = ArrayList<E>
