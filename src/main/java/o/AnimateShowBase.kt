package o

/**
 * The base of an [Encoder].
 */
interface AnimateShowBase
