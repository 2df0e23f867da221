package app

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.colorPicker.ColorPickerPreference

open class ColorPreference(keyId: Int, titleId: Int, key: String,  def: Int) : ConversionPreference(keyId, titleId, key, def) {
  override fun createPreference(context: PreferenceHost, category: PreferenceGroup): Preference {
    // The cast fails at runtime unless the given host is also a Context.
    val preference : ColorPickerPreference = ColorPickerPreference(context as Context)
    bindPreference(preference, category)
    preference.setVisibleInList(true)
    preference.IconCompatParcelizer(this)
    return preference
  }
}
