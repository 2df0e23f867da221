package o

/**
 * On/off option of the map selection, stored under [key]; [onSelected] runs when the option is
 * turned on.
 */
open class SelectionOption(
    titleRes: Int,
    descRes: Int,
    key: String,
    default: Boolean
) : BooleanSetting(titleRes, descRes, key, default) {

    constructor(key: String, default: Boolean) : this(0, 0, key, default)

    /**
     * Current value of the option.
     */
    val value: Boolean
        @JvmName("currentValue") get() = getValue()

    override fun setValue(newValue: Boolean): Boolean {
        val changed = super.setValue(newValue)
        if (changed && newValue) {
            onSelected()
        }
        return changed
    }

    /**
     * The option was turned on.
     */
    open fun onSelected() {}
}
