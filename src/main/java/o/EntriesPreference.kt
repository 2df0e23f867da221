package o

import android.content.Context
import androidx.preference.Preference

/**
 * Setting chosen from a list of entries. [onSetup] runs when its view is made for a settings
 * screen; [changeListener] gives a listener that shows a changed value on that view.
 */
abstract class EntriesPreference(
    titleRes: Int,
    descRes: Int,
    key: String,
    defaultValue: String
) : ListPreferenceBase(titleRes, descRes, key, defaultValue) {

    private var view: androidx.preference.ListPreference? = null

    /** Texts explaining the entries, in their order; `null` if the entries need none. */
    open fun descriptions(): Array<CharSequence>? = null

    /** Called once the view of this setting is made. */
    open fun onSetup() {}

    /** Listener that puts a newly stored value on the view of this setting. */
    fun changeListener(): (Any?) -> Unit = {
        view?.value = resolveValue()
    }

    override fun createView(ctx: Context): Preference {
        val pref = super.createView(ctx) as androidx.preference.ListPreference
        descriptions()?.let { desc ->
            // each choice is shown with its explanation below it
            pref.entries = pref.entries.mapIndexed { i, entry ->
                if (i < desc.size) "$entry\n${desc[i]}" else entry
            }.toTypedArray()
        }
        view = pref
        onSetup()
        return pref
    }
}
