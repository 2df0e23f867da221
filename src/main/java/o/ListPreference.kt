package o

/**
 * Setting chosen from a list (see [ListPreferenceBase]), with the helpers its subclasses use to
 * build their entries and to read the chosen value.
 */
abstract class ListPreference(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : ListPreferenceBase(titleRes, descRes, key, defaultValue) {

    /** Text of the string resource [resId]. */
    protected fun getString(resId: Int): String = ResourceUtils.getString(resId)

    /** Chosen value as a number (0 if it is not one). */
    fun currentValue(): Int = valueAsInt()

    /** Texts describing the choices, in the order of [entries]; null for none. */
    open fun entryDescriptions(): Array<CharSequence>? = null

    /** Icons of the choices, in the order of [entries]; null for none. */
    open fun entryIcons(): Array<android.graphics.drawable.Drawable>? = null
}
