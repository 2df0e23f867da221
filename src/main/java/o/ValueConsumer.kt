/*
 * Functional interface that accepts one value of type T and returns nothing.
 */
package o

fun interface ValueConsumer<T> {
    fun accept(t:T)
}
