/*
 * A generic source that returns a value of type T on demand.
 */
package o

interface ValueProvider<T> {
    fun provide(): T
}
