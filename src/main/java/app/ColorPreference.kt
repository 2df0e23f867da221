/*
 * An integer setting shown on the settings screen as a color picker. createPreference builds a
 * ColorPickerPreference, applies the shared setup into the category, makes it visible in the list
 * and links it back to this setting.
 */
package app

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.colorPicker.ColorPickerPreference
import o.BaseActivity as PreferenceHost
import o.IntSetting as ConversionPreference

open class ColorPreference(title: Int, summary: Int, key: String,  defValue: Int) : ConversionPreference(title, summary, key, defValue) {
  override fun createPreference(context: PreferenceHost, category: PreferenceGroup): Preference {
    // The host is cast to Context, so the host passed in must be one.
    val preference : ColorPickerPreference = ColorPickerPreference(context as Context)
    setupPreference(preference, category)
    preference.setVisibleInList(true)
    preference.setSetting(this)
    return preference
  }
}
