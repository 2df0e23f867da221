/*
 * Supplies a fixed four-option choice list whose labels, icons and stored values line up by index.
 * For example, the value "2" shows the log-your-visit label with the ic_log icon. Adding an option
 * means extending all three arrays in the same order.
 */
package o

import android.graphics.drawable.Drawable
import com.dradenia.locus.core.R

class ChoicePreferenceList(name: Int, desc: Int, key: String, def: String)
    : ChoicePreference(name, desc, key, def) {

    override fun getEntries(): Array<CharSequence> {
        return arrayOf<CharSequence>(
                ResourceUtils.getString(R.string.no_button),
                ResourceUtils.getString(R.string.hint),
                ResourceUtils.getString(R.string.log_your_visit),
                ResourceUtils.getString(R.string.notes))
    }

    fun getEntryIcons(): Array<Drawable> {
        return arrayOf(
                DrawableBuilder.create(R.drawable.var_empty_48).build(),
                DrawableBuilder.create(R.drawable.ic_hint).build(),
                DrawableBuilder.create(R.drawable.ic_log).build(),
                DrawableBuilder.create(R.drawable.ic_edit).build())
    }

    override fun getEntryValues(): Array<CharSequence> {
        // Values are the index strings "0" to "3", matching the positions in getEntries and
        // getEntryIcons.
        return arrayOf<CharSequence>("0", "1", "2", "3")
    }

    companion object
}
