package o

/**
 * Holder of a single value.
 */
class ValueHolder(val value: HeldValue)
