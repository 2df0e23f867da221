package app

/**
 * Holder of a value that is read through [value].
 */
interface ValueHolder<T> {
    fun value(): T
}
