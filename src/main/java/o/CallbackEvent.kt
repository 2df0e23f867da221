package o

/**
 * An event that a [CloseDrawerCallback] is told of.
 */
interface CallbackEvent
