/*
 * Holds a key code with shift and long-click flags, both false by default.
 */
package o

data class KeyAction(val keyEvent: Int, val shift: Boolean = false, val longClick: Boolean = false)
