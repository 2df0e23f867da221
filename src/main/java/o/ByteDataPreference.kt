/*
 * Keeps a LineStyle preference stored as a byte array and edited through a LineStylePreference
 * widget. createPreference seeds the widget with the resolved value and registers this object as
 * its change listener, so user edits go through onPreferenceChange into setValue. load decodes the
 * stored bytes and falls back to the default on empty data or an IOException. save writes the
 * current value's bytes back. Subclasses adjust the widget in configure, which runs last.
 */
package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.locus.settings.custom.LineStylePreference
import java.io.IOException
import app.Logger4

open class ByteDataPreference(name: Int, desc: Int, key: String, def: LineStyle) : ValuePreference<LineStyle>(name, desc, key, def), Preference.OnPreferenceChangeListener {

    init {
        setStorage(PreferenceStorage.defaultStorage())
    }

    override fun createPreference(context: SettingsHost, category: PreferenceGroup): Preference {
        val pref = LineStylePreference(context)
        bindTo(pref, category)
        pref.setStyle(resolveValue())
        pref.setOnPreferenceChangeListener(this)
        // configure runs after the style and listener are set, so an override sees a fully
        // prepared widget and may replace either.
        configure(pref)
        return pref
    }

    open fun configure(pref: LineStylePreference) {
    }

    override fun load(storage: PreferenceStorage,skipSync: Boolean) {
        var value: LineStyle? = null
        try {
            // With an empty array as the fallback, a missing key and an empty stored entry both
            // end in the default value below.
            val data = storage.get(storageKey(), ByteArray(0))
            if (data.size > 0) {
                value = LineStyle()
                value.readFrom(data)
            }
        } catch (iox: IOException) {
            Logger4.e(iox, "load($storage, $skipSync)")
            // A LineStyle that was only partly read is dropped, so a corrupt entry yields the
            // default rather than a half-filled style.
            value = null
        }

        setValue(value ?: defaultValue(), false, skipSync)
    }

    override fun save(storage: PreferenceStorage) {
        storage.put(storageKey(), currentValue().getAsBytes())
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // The Boolean from setValue tells the widget whether to accept the change.
        return setValue(newValue as LineStyle, false, true)
    }

    /** Colour of the stored line style. */
    fun colorValue(): Int = currentValue().color

    /** Width of the stored line style. */
    fun iconSize(): Float = currentValue().width
}
