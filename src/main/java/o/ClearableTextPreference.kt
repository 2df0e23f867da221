/*
 * Stores an icon name as text and shows it through an icon picker. readValue caches the stored
 * name, using the default instead when IconLoader cannot load a bitmap for it, and summary draws
 * that cached icon inline. Clicking the widget opens ChooseIconDialog. ConfirmListener then writes
 * the picked name, clears the cache so the next readValue rereads storage, and refreshes the
 * widget's icon and summary.
 */
package o

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import app.Logger4
import com.dradenia.locus.core.R
import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog

open class ClearableTextPreference(name: Int, desc: Int, key: String, def: String) : TextPreference(name, desc, key, def) {

    /**
     * loaded and oldValue form a lazy cache; oldValue holds meaning only while loaded is true.
     */
    private var loaded: Boolean = false
    private var oldValue: String = ""

    init {
        setStorage(PreferenceStorage.defaultStorage())
    }

    fun readValue(): String {
        if (!this.loaded) {
            this.loaded = true
            // If the stored name has no loadable bitmap, the default name is cached instead, so
            // the summary falls back to the default's icon.
            this.oldValue = if (IconLoader.loadBitmap(resolveValue()) != null) resolveValue() else defaultValue()
        }
        return this.oldValue
    }

    override fun createPreference(context: BaseActivity, category: PreferenceGroup): Preference {
        val pref = PreferenceEx(context)
        bindTo(pref, category)
        pref.setOnPreferenceClickListener { preference ->
            ChooseIconDialog.showPointsDialog(context, ConfirmListener(this, pref))
            true
        }
        return pref
    }

    override fun summary(): CharSequence {
        Logger4.d("getValueUi(), icon: " + readValue())
        val ss = SpannableStringBuilder()
        // When no bitmap loads, appendIcon receives null.
        ss.appendIcon(IconLoader.loadBitmap(readValue())?.let { BitmapDrawable(null, it) })
        return ss
    }

   private class ConfirmListener(private val owner: ClearableTextPreference, private val pref: PreferenceEx) : IconPickListener {

        override fun onIconPicked(result: ChooseIconDialog.SelectedIcon) {
            if (this.owner.setValue(result.iconName)) {
                // The cache must be cleared before summary() runs two lines below, or the summary
                // would still show the previously cached name.
                this.owner.loaded = false
                this.pref.setIcon(R.drawable.ic_delete)
                this.pref.summary = this.owner.summary()
            }
        }
    }
}
