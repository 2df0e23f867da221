/*
 * Declares a listener that receives each ValueData through onValue.
 */
package app

interface ValueListener {
    fun onValue(value: ValueData)
}
