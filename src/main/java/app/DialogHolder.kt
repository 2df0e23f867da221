/*
 * Wraps one ShowDialog given at construction and returns it unchanged.
 */
package app

class DialogHolder(private val dialog: ShowDialog) {
    fun dialog(): ShowDialog = dialog
}
