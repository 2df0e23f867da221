package o

/**
 * A value of a sensor setting, titled by [titleRes], starting at [defaultValue] (which stands
 * for "not set"); a [required] setting is valid only once a value is set.
 */
abstract class SettingParam<T>(
    val titleRes: Int,
    val defaultValue: T,
    val required: Boolean = true
) {

    private var value: T = defaultValue

    /** The current value. */
    fun value(): T = value

    /** Sets the current value. */
    fun setValue(value: T) {
        this.value = value
    }

    /** True while the value is the default ("not set"). */
    fun isEmpty(): Boolean = value == defaultValue

    /** The value as shown to the user. */
    abstract fun formatValue(value: T): CharSequence

    /** A required setting needs a value other than the default. */
    open fun isValid(): Boolean = !required || !isEmpty()
}
