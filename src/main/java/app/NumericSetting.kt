package app

/**
 * Setting whose value is a number.
 */
interface NumericSetting {
    fun get(): Number
}
