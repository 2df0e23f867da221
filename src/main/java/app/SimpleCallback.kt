/*
 * Declares a callback with one argument-free method, onCallback.
 */
package app

interface SimpleCallback {
    fun onCallback()
}
