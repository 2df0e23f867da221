package o

import android.content.Context
import android.text.SpannableStringBuilder
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import app.Logger4

open class ClearableTextPreference(name: Int, desc: Int, key: String, def: String) : TextPreference(name, desc, key, def) {

    private var loaded: Boolean = false
    private var oldValue: String? = ""

    init {
        setStorage(PreferenceStorage.defaultStorage())
    }

    /**
     * Caches the value on the first call. A stored value with no icon found by IconLoader is
     * replaced by the default, and the cache is kept until the loaded flag is cleared.
     */
    fun readValue(): String? {
        if (!this.loaded) {
            this.loaded = true
            this.oldValue = if (IconLoader.findIcon(resolveValue()) != null) resolveValue() else defaultValue()
        }
        return this.oldValue
    }

    override fun createPreference(context: SettingsHost, category: PreferenceGroup): Preference {
        val pref = PreferenceEx(context as Context)
        bindTo(pref, category)
        pref.setOnPreferenceClickListener { preference ->
            DialogHelper.ConfirmDialog.show(context as BaseActivity, ConfirmListener(this, pref))
            true
        }
        return pref
    }

    override fun getValueUi(): CharSequence {
        Logger4.d("getValueUi(), icon: " + readValue())
        val ss = SpannableStringBuilder()
        SpanUtils.append(ss, IconLoader.getIcon(readValue()))
        return ss
    }

   private class ConfirmListener(private val owner: ClearableTextPreference, private val pref: PreferenceEx) : ResultListener {

        override fun onResult(result: SourceIcon) {
            if (this.owner.setValue(result.iconName)) {
                // Clearing the flag makes the next readValue() check the new value against
                // IconLoader again instead of returning the cached one.
                this.owner.loaded = false
                this.pref.setIconName("trash")
                this.pref.setValueText(this.owner.loadValue())
            }
        }
    }
}
