package app

import android.graphics.drawable.Drawable
import java.util.Hashtable

/**
 * Base of settings items shown as a list preference built from arrays of entries.
 */
abstract class ListSettingItem(
    name: Int,
    desc: Int,
    key: String,
    def: String,
    params: Hashtable<String, String>? = null
) : SettingItem(name, desc, key, def, params) {

    /**
     * Entry texts and icons are applied only when the subclass returns a non-null array; otherwise
     * the factory's list is kept as built.
     */
    override fun createPreference(f: SettingsHost, root: androidx.preference.PreferenceGroup): androidx.preference.Preference {
        // prepare list preference
        val pref = ListPrefFactory.buildList(
            f, root, getSearchResult(), create(),
            getMediaItem(), getCustomActionResult(), entryNames(), entryValues(), this)
        entries()?.let {
            pref.setEntryTexts(it)
        }
        drawables()?.let {
            pref.setEntryIcons(it)
        }
        pref.applyOptions(true, true)
        return pref
    }

    /**
     * @return names of entries passed to the list preference
     */
    protected abstract fun entryNames(): Array<CharSequence>

    /**
     * @return values of entries passed to the list preference
     */
    protected abstract fun entryValues(): Array<CharSequence>

    /**
     * @return optional texts set on created preference
     */
    protected open fun entries(): Array<CharSequence>? {
        // Null means no entry texts are set on the preference.
        return null
    }

    /**
     * @return optional drawables set on created preference
     */
    protected open fun drawables(): Array<Drawable>? {
        return null
    }
}
