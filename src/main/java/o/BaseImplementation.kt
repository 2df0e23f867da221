package o

/**
 * The base of an implementation; [DefaultImplementation] is its default.
 */
open class BaseImplementation
