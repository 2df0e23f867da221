/*
 * Single-method callback that receives the newly selected index and can be written as a Kotlin
 * lambda.
 */
package o

fun interface SelectionListener {
    fun onChange(selectedIndex: Int)
}
