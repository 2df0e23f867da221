package o

/**
 * A state that a [CloseDrawerCallback] is told of.
 */
interface CallbackState
