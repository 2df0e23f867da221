/*
 * Single-method interface, so a Kotlin lambda can serve as the result receiver.
 */
package o

fun interface ResultCallback<O> {
    fun onActivityResult(result: O)
}
