package app

/**
 * A union of views that a [ViewsProvider] is set into.
 */
interface ViewsUnion
