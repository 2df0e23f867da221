/*
 * A single-method interface that supplies an Int, so a lambda can implement it.
 */
package o

fun interface IntSource {
    fun value(): Int
}
