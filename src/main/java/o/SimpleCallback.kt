/*
 * Single-method callback: call takes no arguments and returns nothing.
 */
package o

interface SimpleCallback {

    fun call()
}
