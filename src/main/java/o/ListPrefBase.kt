package o

/**
 * Setting chosen from a list whose subclasses give the choices as [getEntries] (texts shown) and
 * [getEntryValues] (values stored, in the same order).
 */
abstract class ListPrefBase(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : ListPreferenceBase(titleRes, descRes, key, defaultValue) {

    abstract fun getEntries(): Array<CharSequence>

    abstract fun getEntryValues(): Array<CharSequence>

    override fun entries(): Array<out CharSequence?> = getEntries()

    override fun entryValues(): Array<out CharSequence?> = getEntryValues()
}
