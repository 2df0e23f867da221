/*
 * A mutable pair of flags recording whether the position or the down state changed; both start
 * false.
 */
package app

class ToggleState(var positionChange: Boolean = false, var downChange: Boolean = false)
