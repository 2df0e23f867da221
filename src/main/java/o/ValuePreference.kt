package o

import android.content.Context
import androidx.preference.Preference
import app.Logger4

/**
 * Setting of one value of type [T] kept in a [PreferenceStorage] in its own form: [load] reads it
 * on first use and [save] writes it back on each change (the form of [TextPreference] for any
 * type). A value that can't be read gives the default.
 */
abstract class ValuePreference<T : Any>(
    name: Int,
    desc: Int,
    key: String,
    def: T,
    private var storage: PreferenceStorage = PreferenceStorage.defaultStorage()
) : StoredPreference<T>(name, desc, key, def) {

    private var value: T = def

    private var loaded = false

    fun setStorage(storage: PreferenceStorage) {
        this.storage = storage
        loaded = false
    }

    /** Key the value is stored under. */
    fun storageKey(): String = key

    fun defaultValue(): T = defaultValue

    /** Value held now (read from the storage before if it wasn't yet). */
    fun currentValue(): T = resolveValue()

    /** Read the value from [storage]. */
    abstract fun load(storage: PreferenceStorage, skipSync: Boolean)

    /** Write the value to [storage]. */
    abstract fun save(storage: PreferenceStorage)

    override fun resolveValue(): T {
        if (!loaded) {
            loaded = true
            try {
                load(storage, true)
            } catch (e: Exception) {
                Logger4.e(e, "load($key)")
                setValue(defaultValue(), false, true)
            }
        }
        return value
    }

    /**
     * Hold [newValue]; it is written to the storage if [store] is set, and the change handlers
     * run unless [skipSync] is set.
     * @return true if the value changed
     */
    fun setValue(newValue: T, store: Boolean, skipSync: Boolean): Boolean {
        loaded = true
        val changed = value != newValue
        value = newValue
        if (store) {
            try {
                save(storage)
            } catch (e: Exception) {
                Logger4.e(e, "save($key)")
            }
        }
        if (changed && !skipSync) {
            notifyChanged()
        }
        return changed
    }

    override fun setValue(newValue: T): Boolean {
        resolveValue()
        return setValue(newValue, true, false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun convert(newValue: Any): T = newValue as T

    override fun createView(ctx: Context): Preference = Preference(ctx)
}
