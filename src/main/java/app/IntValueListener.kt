package app

/**
 * Receives each whole-number reading of a sensor (a heart rate, a cadence) through onValue.
 */
fun interface IntValueListener {
    fun onValue(value: Int)
}
