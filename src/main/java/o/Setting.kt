package o

import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Setting of one value of type [T], known by [key]: its value is injected from a store of the
 * application's settings ([AppSettings], attached by [attachHolder]) and released back to it, and
 * it shows as one [Preference] in a settings screen. A setting edited as a whole in its own page
 * ([Collector]) has the value kind [Kind.OTHER].
 *
 * @param nameRes title of the setting
 * @param descRes description of the setting
 * @param key key the setting is stored under
 * @param default value until a stored one is injected
 */
abstract class Setting<T>(
    @StringRes nameRes: Int,
    @StringRes descRes: Int,
    key: String,
    default: T
) : BasePreference(nameRes, descRes, key) {

    /** Kind of the value of a setting that is no single plain value. */
    enum class Kind {
        /** Several values, edited together in the setting's own page. */
        OTHER;

        /** Key of the kind as stored: its name in lower case. */
        fun key(): String = name.lowercase()
    }

    /** Store the setting is injected from and released to, once attached. */
    private var holder: AppSettings? = null

    /** Current value. */
    var value: T = default
        private set

    /** [value] as a flow: it follows each [updateValue]. */
    private val valueFlow: MutableStateFlow<T> by lazy { MutableStateFlow(value) }

    /** Current value (same as [value]). */
    fun resolveValue(): T = value

    /** [value] as a flow, for the ones that follow its changes. */
    fun flow(): StateFlow<T> = valueFlow

    /** Value written to the store on release. */
    open val valueToStore: T
        get() = value

    /** Title of the setting. */
    val title: CharSequence
        get() = if (titleRes != 0) ResourceUtils.getString(titleRes) else ""

    /** Attach the store of this setting and inject its values from it. */
    fun attachHolder(holder: AppSettings) {
        this.holder = holder
        inject(holder, false)
    }

    /** Same as [attachHolder]. */
    fun setPrefs(holder: AppSettings) = attachHolder(holder)

    /** Store of this setting: the attached one, else the application's settings. */
    fun prefs(): AppSettings = holder ?: AppSettings

    /** Same as [attachHolder]. */
    fun setPreferences(holder: AppSettings) = attachHolder(holder)

    /** True once a store is attached ([attachHolder]). */
    val isAttached: Boolean
        get() = holder != null

    /** Store the setting is injected from: the attached one, else the application's settings. */
    val preferences: AppSettings
        get() = holder ?: AppSettings

    /** Read the values of this setting from [holder]; [isDefault] when they are the defaults. */
    abstract fun inject(holder: AppSettings, isDefault: Boolean)

    /** Write the values of this setting to [holder]. */
    abstract fun release(holder: AppSettings)

    /** The values were injected. */
    open fun onInjected(isDefault: Boolean) {}

    /** Preference of this setting in a settings screen, added to [group]. */
    abstract fun createPreference(activity: BaseFragmentActivity, group: PreferenceGroup): Preference

    /** Fill [pref] with the key, title and description of this setting and add it to [group]. */
    protected fun readPreference(pref: Preference, group: PreferenceGroup) {
        pref.key = key
        pref.isPersistent = false
        pref.title = title
        pref.summary = getDescription()
        group.addPreference(pref)
    }

    /**
     * Set a new value. A value set by the user ([isInit]) is released to the attached store.
     * @return true, the value is accepted
     */
    fun updateValue(newValue: T, isDefault: Boolean, isInit: Boolean): Boolean {
        value = newValue
        valueFlow.value = newValue
        val store = holder
        if (isInit && !isDefault && store != null) {
            release(store)
        }
        return true
    }

    /**
     * Guard of the settings that need a licence: an instance of a class the shrinker hid, which
     * this build does not have, so the reflective calls on it take their failure path.
     */
    protected fun accessGuard(): Any? = null
}

/** Activity that shows settings screens. */
typealias BaseFragmentActivity = BaseActivity
