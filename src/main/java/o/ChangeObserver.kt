/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package o

interface ChangeObserver {

    fun onChanged()

}
