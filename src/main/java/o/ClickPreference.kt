package o

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceGroup

/**
 * Item of a settings screen that stores nothing: a click on it runs [onPreferenceClick] (opens a
 * screen, starts an action).
 */
abstract class ClickPreference(
    val titleRes: Int,
    val descRes: Int,
    val key: String
) {

    /**
     * @param activity screen that shows the item
     * @return true if the click was handled
     */
    open fun onPreferenceClick(activity: BaseActivity, preference: Preference): Boolean =
        onClick(activity, preference)

    /** Same as [onPreferenceClick], for subclasses that handle the click under this name. */
    open fun onClick(activity: BaseActivity, preference: Preference): Boolean = false

    /** View of this item for a settings screen, added to [parent]. */
    fun createPreference(ctx: Context, parent: PreferenceGroup): Preference {
        val pref = Preference(ctx)
        pref.key = key
        pref.isPersistent = false
        if (titleRes != 0) pref.setTitle(titleRes)
        if (descRes != 0) pref.setSummary(descRes)
        pref.setOnPreferenceClickListener { p ->
            val activity = p.context as? BaseActivity
            activity != null && onPreferenceClick(activity, p)
        }
        parent.addPreference(pref)
        return pref
    }
}
