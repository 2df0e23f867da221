package app

/**
 * Class that holds a single value.
 *
 * @param value The value to hold.
 */
@JvmInline
value class StableValue<T>(private val value: T)
