/*
 * Declares one operation that combines two inputs and a Long into a Long.
 */
package o

interface ValueResolver {
    fun resolve(first: setZoomTransitionDuration, second: getCod, value: Long): Long
}
