package o

import net.minidev.json.JSONValue

/**
 * Settings object kept as one JSON text in the app's settings under [key]: a subclass gives its
 * values as a [ValueMap] ([toValueMap]) and takes them from one ([fromValueMap]).
 */
abstract class StorableSettings(private val key: String) {

    /** Name the settings are shown under. */
    private var label: String = ""

    fun setLabel(label: String) {
        this.label = label
    }

    /** Takes the values of [av]; a missing value takes its default. */
    abstract fun fromValueMap(av: ValueMap)

    /** The values. */
    abstract fun toValueMap(): ValueMap

    /** The values as text. */
    fun serialize(): String = toValueMap().toJson()

    /** Takes the values of the text [text] (as [serialize] writes it); an empty text gives the defaults. */
    fun load(text: String) {
        val av = ValueMap()
        if (text.isNotBlank()) {
            (JSONValue.parse(text) as? Map<*, *>)?.forEach { (k, v) -> av[k.toString()] = v }
        }
        fromValueMap(av)
    }

    /** Takes the stored values. */
    fun load() = load(AppSettings.getString(key, ""))

    /** Stores the values. */
    fun save() {
        AppSettings.putString(key, serialize())
    }

    /** Back to the defaults. */
    fun clear() = fromValueMap(ValueMap())

    /** The values changed: they are stored. */
    fun notifyChanged() = save()
}
