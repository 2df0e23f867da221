package o

/**
 * On/off setting stored under [key].
 */
open class BooleanSetting(
    titleRes: Int = 0,
    descRes: Int = 0,
    key: String,
    default: Boolean
) : BooleanPreferenceBase(titleRes, descRes, key, default) {

    constructor(key: String, default: Boolean) : this(0, 0, key, default)

    companion object {

        /** Flag of this type of setting. */
        const val TYPE_FLAG: Int = 1

        /** Same as [TYPE_FLAG]. */
        const val FLAGS: Int = TYPE_FLAG
    }
}
