package o

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import app.Logger4

/**
 * Setting edited in its own dialog. Its values are read from and written to the application's
 * settings ([AppSettings]); a subclass overrides the load/save pair, the dialog factory and the
 * summary it uses, and the hooks that apply a changed value.
 *
 * @param titleRes title of the setting
 * @param descRes description of the setting
 * @param key key the setting is known by (its dialog is shown under this tag)
 */
abstract class BasePreference(
    @StringRes val titleRes: Int,
    @StringRes val descRes: Int,
    val key: String
) {

    // LOAD

    /** Read the values of this setting from [settingsEx]. */
    open fun load(settingsEx: AppSettings) {
        loadSettings(settingsEx)
        loadFromSettings(settingsEx)
        loadPrivate(settingsEx)
        readSettings(settingsEx)
        onLoad(settingsEx)
        loadValue(settingsEx)
        restore(settingsEx)
    }

    /** Read the values of this setting from [settingsEx] (one more of the load hooks above). */
    open fun restore(settingsEx: AppSettings) {}

    open fun loadSettings(settingsEx: AppSettings) {}

    open fun loadFromSettings(settingsEx: AppSettings) {}

    open fun loadPrivate(settingsEx: AppSettings) {}

    open fun readSettings(settingsEx: AppSettings) {}

    open fun onLoad(settingsEx: AppSettings) {}

    open fun loadValue(settingsEx: AppSettings) {}

    fun initialize(settingsEx: AppSettings) = load(settingsEx)

    fun initSettings(settingsEx: AppSettings) = load(settingsEx)

    fun initFromSettings(settingsEx: AppSettings) = load(settingsEx)

    fun loadValues(settingsEx: AppSettings) = load(settingsEx)

    fun setSettings(settingsEx: AppSettings) = load(settingsEx)

    fun onLoadValue(settingsEx: AppSettings) = load(settingsEx)

    // SAVE

    /** Write the values of this setting to [settingsEx]. */
    open fun save(settingsEx: AppSettings) {
        saveSettings(settingsEx)
        saveToSettings(settingsEx)
        savePrivate(settingsEx)
        writeSettings(settingsEx)
        onSave(settingsEx)
        saveValue(settingsEx)
    }

    open fun saveSettings(settingsEx: AppSettings) {}

    open fun saveToSettings(settingsEx: AppSettings) {}

    open fun savePrivate(settingsEx: AppSettings) {}

    open fun writeSettings(settingsEx: AppSettings) {}

    open fun onSave(settingsEx: AppSettings) {}

    open fun saveValue(settingsEx: AppSettings) {}

    /** Store the current values and apply them. */
    fun storeValue() = notifyChanged(Unit, true, true)

    // CHANGES

    /**
     * The values were changed: they are stored if [store] is set, and the hooks that apply them
     * run if [notify] is set.
     */
    fun notifyChanged(value: Unit, store: Boolean, notify: Boolean) {
        if (store) {
            save(AppSettings)
        }
        if (notify) {
            onSettingsChanged()
            onValueChanged()
            applyChanges()
            onApplied()
            applyGridState()
            clearMapCache()
            onAction()
            onReset()
            onClick()
        }
    }

    fun notifyChanged() = notifyChanged(Unit, true, true)

    /** The values changed: store them and apply them (same as [notifyChanged]). */
    fun put(value: Unit) = notifyChanged(value, true, true)

    /** Same as [notifyChanged]: the values are stored and applied. */
    fun notifyChanged(value: Unit) = notifyChanged(value, true, true)

    fun setValue(value: Unit, store: Boolean, notify: Boolean) = notifyChanged(value, store, notify)

    fun setPreferenceChanged(value: Unit, store: Boolean, notify: Boolean) = notifyChanged(value, store, notify)

    /** Same as [notifyChanged]; false if storing or applying the values failed. */
    fun apply(value: Unit, store: Boolean, notify: Boolean): Boolean = try {
        notifyChanged(value, store, notify)
        true
    } catch (e: Exception) {
        Logger4.e(e, "BasePreference", "apply(), $key")
        false
    }

    open fun onSettingsChanged() {}

    open fun onValueChanged() {}

    open fun applyChanges() {}

    open fun onApplied() {}

    open fun applyGridState() {}

    open fun clearMapCache() {}

    open fun onAction() {}

    open fun onReset() {}

    open fun onClick() {}

    // DIALOG

    /** Dialog that edits this setting (null if it has none). */
    open fun createDialog(act: ActivityBase): DialogFragment? = null

    open fun createPrefDialog(act: ActivityBase): DialogFragment? = null

    open fun onCreateDialog(act: ActivityBase): DialogFragment? = null

    open fun createDialogUi(act: ActivityBase): DialogFragment? = null

    /** The dialog the subclass makes, by whichever factory it overrides. */
    fun dialogFor(act: ActivityBase): DialogFragment? =
        createDialog(act) ?: createPrefDialog(act) ?: onCreateDialog(act) ?: createDialogUi(act)

    /** Row of this setting in a settings screen; null for the plain row. */
    open fun createPreference(act: ActivityBase): androidx.preference.Preference? = null

    /** Checks that this setting can be edited: it needs a key. */
    fun validate() {
        check(key.isNotEmpty()) { "Preference without key" }
    }

    // SUMMARY

    open fun getSummary(): CharSequence? = null

    open fun getDefaultSummary(): CharSequence? = null

    open fun getValueText(): CharSequence? = null

    open fun getStatusText(): CharSequence? = null

    open val summaryText: CharSequence?
        get() = null

    /** Short text of the current values, else the description of the setting. */
    fun getDescription(): CharSequence =
        getSummary() ?: getDefaultSummary() ?: getValueText() ?: getStatusText() ?: summaryText
        ?: if (descRes != 0) ResourceUtils.getString(descRes) else ""
}

/** Title of the setting (the text of its titleRes); a setting with its own title keeps it. */
val BasePreference.title: CharSequence
    get() = if (titleRes != 0) ResourceUtils.getString(titleRes) else ""
