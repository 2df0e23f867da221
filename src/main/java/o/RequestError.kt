/*
 * A single-method interface that supplies an error's message text.
 */
package o

fun interface RequestError {

    fun message(): String
}
