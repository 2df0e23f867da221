/*
 * Numeric setting with a Float value and a nullable default.
 */
package app

interface FloatSetting : NumericSetting, ValueHolder<Float> {
    override fun get(): Float
    fun set(value: Float)

    fun getDefault(): Float?
    fun setDefault(defaultValue: Float)
}
