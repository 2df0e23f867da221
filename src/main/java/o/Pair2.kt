package o

/** A pair of values (first, second): the library's pair. */
typealias Pair2<A, B> = kotlin.Pair<A, B>
