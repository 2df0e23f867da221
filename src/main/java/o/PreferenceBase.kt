package o

import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceGroup

/**
 * Preference holding a value of type [T] under [key]: the value is kept here and written to its
 * storage ([Creators]) when it is set.
 */
abstract class PreferenceBase<T : Any>(
    @StringRes val titleRes: Int,
    @StringRes val summaryRes: Int,
    val key: String,
    private val defValue: T
) {

    private var creators: Creators = Creators.defaultInstance()

    /** Current value. */
    var value: T = defValue
        private set

    /** Value written to the storage. */
    open val valueToStore: Any
        get() = value

    /** Title of the preference. */
    val title: String
        get() = if (titleRes == 0) "" else ResourceUtils.getString(titleRes)

    /** Text under the title. */
    open fun getSummaryText(): String = if (summaryRes == 0) "" else ResourceUtils.getString(summaryRes)

    /** Use [creators] as the storage; a value stored there becomes the current one. */
    fun setCreators(creators: Creators) {
        this.creators = creators
        attachTo(creators, false)
    }

    /** Current value. */
    fun get(): T = value

    /** Same as [get]. */
    fun value(): T = value

    /** Set [newValue] and store it. */
    fun set(newValue: T): Boolean = updateValue(newValue, false, true)

    /** Set the value read before anything was stored. */
    fun reset(): Boolean = updateValue(defValue, false, true)

    /**
     * Set [newValue] if it is a value of this preference's type.
     * @param silent `true` to skip [onValueChanged]
     * @param store `true` to write the value to the storage
     * @return true if the value was accepted
     */
    @Suppress("UNCHECKED_CAST")
    fun updateValue(newValue: Any?, silent: Boolean, store: Boolean): Boolean {
        if (newValue == null || !defValue::class.javaObjectType.isInstance(newValue)) {
            return false
        }
        val changed = newValue != value
        value = newValue as T
        if (store) {
            addTo(creators)
        }
        if (changed && !silent) {
            onValueChanged()
        }
        return true
    }

    /** The value changed. */
    open fun onValueChanged() {}

    /** Read the value stored in [creators], if any. */
    abstract fun attachTo(creators: Creators, updateOnly: Boolean)

    /** Write the value to [creators]. */
    abstract fun addTo(creators: Creators)

    /** View of this preference for a settings screen, added to [parent]. */
    abstract fun createPreference(activity: BaseActivity, parent: PreferenceGroup): Preference
}
