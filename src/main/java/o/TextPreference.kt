package o

import android.content.Context
import androidx.preference.Preference
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import app.Logger4
import java.util.Hashtable

/**
 * Text setting stored under [key] in a [PreferenceStorage]. The value is read from the storage
 * by [load] on first use and written back by [save] on each change; a subclass overrides the
 * pair to keep the value in its own form. A value that can't be read gives the default.
 *
 * @param params named values a subclass reads with [getEntry]
 * @param storage where the value is kept
 */
open class TextPreference(
    name: Int,
    desc: Int,
    key: String,
    def: String,
    private val params: Hashtable<String, String>? = null,
    private var storage: PreferenceStorage = PreferenceStorage.defaultStorage()
) : StoredPreference<String>(name, desc, key, def) {

    private var value: String = def

    private var loaded = false

    fun setStorage(storage: PreferenceStorage) {
        this.storage = storage
        loaded = false
    }

    /** Key the value is stored under. */
    fun storageKey(): String = key

    fun defaultValue(): String = defaultValue

    /** Value held now (read from the storage before if it wasn't yet). */
    fun currentValue(): String = resolveValue()

    /** Named value given at construction, empty if there is none. */
    fun getEntry(name: String): String = params?.get(name) ?: ""

    /** Read the value from [creators]. */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    open fun load(creators: PreferenceStorage, skipSync: Boolean) {
        setValue(creators.get(storageKey(), defaultValue()), false, skipSync)
    }

    /** Write the value to [creators]. */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    open fun save(creators: PreferenceStorage) {
        creators.put(storageKey(), currentValue())
    }

    override fun resolveValue(): String {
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
    fun setValue(newValue: String, store: Boolean, skipSync: Boolean): Boolean {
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

    override fun setValue(newValue: String): Boolean {
        resolveValue()
        return setValue(newValue, true, false)
    }

    override fun convert(newValue: Any): String = newValue.toString()

    /** Set up the input of the edit view of this setting. */
    open fun configureEditText(pref: EditTextPreference) {}

    override fun createView(ctx: Context): Preference = EditTextPreference(ctx).apply {
        configureEditText(this)
    }
}
