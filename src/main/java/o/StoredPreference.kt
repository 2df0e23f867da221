package o

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import org.greenrobot.eventbus.EventBus

/**
 * Setting of one value of type [T], stored in the application's settings ([AppSettings]) under
 * [key]. A key never written reads as [defaultValue]. After each change the change handlers run
 * (subclasses override the one they use).
 */
abstract class StoredPreference<T : Any>(
    val titleRes: Int,
    val descRes: Int,
    val key: String,
    defaultValue: T
) : Preference.OnPreferenceChangeListener {

    private var defaultValueOf: T = defaultValue

    /** Value read while nothing is stored under [key]. */
    val defaultValue: T
        get() = defaultValueOf

    /** Replace the value read while nothing is stored (a value of type [T]). */
    @Suppress("UNCHECKED_CAST")
    fun setDefaultValue(value: Any?) {
        defaultValueOf = value as T
    }

    /** Setting this one depends on: it is enabled only while that one is on. */
    private var dependency: Any? = null

    private var enabledState = true

    /** Current value: the stored one, or [defaultValue] while nothing is stored. */
    open fun resolveValue(): T = AppSettings.get(key, defaultValue)

    /** Same as [resolveValue]. */
    fun getValue(): T = resolveValue()

    /** Same as [resolveValue]. */
    fun value(): T = resolveValue()

    /**
     * Store [newValue]; the change handlers run if the value changed.
     * @return true if the stored value changed
     */
    open fun setValue(newValue: T): Boolean {
        val changed = resolveValue() != newValue || !AppSettings.hasKey(key)
        AppSettings.put(key, newValue)
        if (changed) {
            notifyChanged()
        }
        return changed
    }

    fun updateValue(newValue: T): Boolean = setValue(newValue)

    /** Same as [resolveValue]. */
    fun get(): T = resolveValue()

    /** Same as [setValue]. */
    fun set(newValue: T) {
        setValue(newValue)
    }

    /** Same as [setValue]. */
    fun put(newValue: T) {
        setValue(newValue)
    }

    /** Remove the stored value, so [defaultValue] is read again. */
    open fun reset() {
        AppSettings.remove(key)
        notifyChanged()
    }

    /** Run the change handlers, then tell the app (a [SettingsEvents.PrefChanged] event). */
    fun notifyChanged() {
        onChanged()
        onPrefChanged()
        onSettingChanged()
        onClick()
        onAttached()
        EventBus.getDefault().post(SettingsEvents.PrefChanged(key))
    }

    open fun onChanged() {}

    open fun onPrefChanged() {}

    open fun onSettingChanged() {}

    open fun onClick() {}

    open fun onAttached() {}

    /** Convert the value a preference view reports to [T]. */
    protected abstract fun convert(newValue: Any): T

    /** A preference view changed the value: it is stored. */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean =
        onChange(preference, newValue)

    /** A preference view changed the value: it is stored; subclasses add what follows. */
    open fun onChange(preference: Preference, newValue: Any): Boolean {
        setValue(convert(newValue))
        return true
    }

    open fun setDependency(setting: Any?) {
        dependency = setting
    }

    open fun isEnabled(): Boolean {
        val dep = dependency
        if (dep is StoredPreference<*> && dep.resolveValue() == false) {
            return false
        }
        return enabledState
    }

    open fun setEnabled(enabled: Boolean) {
        enabledState = enabled
    }

    /** View of this setting for a settings screen, added to [parent]. */
    fun createPreference(ctx: Context, parent: PreferenceGroup): Preference {
        if (ctx is BaseActivity) {
            return createPreference(ctx, parent)
        }
        val pref = createView(ctx)
        setupPreference(pref, parent)
        return pref
    }

    /** View of this setting for the settings screen [activity] shows, added to [parent]. */
    open fun createPreference(activity: BaseActivity, parent: PreferenceGroup): Preference {
        val pref = createView(activity)
        setupPreference(pref, parent)
        return pref
    }

    /** Bind [pref] (a view made for this setting) to it and add it to [parent]. */
    fun setupPreference(pref: Preference, parent: PreferenceGroup) {
        pref.key = key
        pref.isPersistent = false
        if (titleRes != 0) pref.setTitle(titleRes)
        val summary = summaryText()
        if (summary != null) pref.setSummary(summary) else if (descRes != 0) pref.setSummary(descRes)
        pref.onPreferenceChangeListener = this
        if (pref.parent == null) parent.addPreference(pref)
        pref.isEnabled = isEnabled()
    }

    /** Same as [setupPreference]. */
    fun initPreference(pref: Preference, parent: PreferenceGroup) = setupPreference(pref, parent)

    /** Same as [setupPreference]. */
    fun bindTo(pref: Preference, parent: PreferenceGroup) = setupPreference(pref, parent)

    /** Summary shown under the title; null shows the description ([descRes]). */
    open fun summaryText(): CharSequence? = summary()

    /** Summary shown under the title, as some settings name it; null shows the description. */
    open fun summary(): CharSequence? = null

    /** Same as [setupPreference]. */
    fun addPreference(pref: Preference, parent: PreferenceGroup) = setupPreference(pref, parent)

    /** Same as [setValue]. */
    fun saveValue(newValue: T): Boolean = setValue(newValue)

    /** Same as [resolveValue] (the value chosen in a list). */
    fun getSelectedValue(): T = resolveValue()

    /** Title of a dialog that edits this setting: the setting's title. */
    fun dialogTitle(): CharSequence = if (titleRes != 0) ResourceUtils.getString(titleRes) else ""

    /** Store [newValue] (as a dialog of this setting does). */
    fun persist(newValue: T) {
        setValue(newValue)
    }

    protected abstract fun createView(ctx: Context): Preference
}
