/*
 * Keeps a user choice for how large LoPoint icons are drawn on the map, either a default size or a
 * custom percentage. The preference reads both values from AppSettings when it is built and writes
 * them back in onSave. The summary and currentSize read the same two fields. The nested dialog
 * factory edits those fields directly through a slider and a checkbox.
 */
package o

import android.app.Dialog
import android.os.Bundle
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import com.dradenia.locus.settings.custom.SliderPreference

/**
 * Define size of LoPoint icons.
 */
class MapLoPointIconSizePreference : BasePreference(
    R.string.lopoint_icons_size,
    R.string._empty,
    "KEY_PREF_MAP_ITEMS_LOPOINTS_SIZE"
) {
    // switch between default size and custom
    var useCustomSize = false
        private set

    // custom size of point icons in percent
    private var size = if (`access$300`.write() > 1) 100 else 150

    init {
        // Loading in the constructor makes the summary and currentSize reflect stored values as
        // soon as the object exists, so the field initializers act only as fallbacks.
        load(AppSettings.getPreferences())
    }

    override fun onLoad(prefs: AppSettings) {
        // The current field values are passed as defaults, so a missing key keeps the initial size
        // of 100 or 150.
        useCustomSize = prefs.get("KEY_B_MAP_LOPOINTS_USE_CUSTOM_SIZE", useCustomSize)
        size = prefs.get("KEY_I_MAP_LOPOINTS_SIZE", size)
    }

    override fun onSave(prefs: AppSettings) {
        prefs.put("KEY_B_MAP_LOPOINTS_USE_CUSTOM_SIZE", useCustomSize)
        prefs.put("KEY_I_MAP_LOPOINTS_SIZE", size)
    }

    override fun getSummary(): CharSequence {
        return if (useCustomSize) {
            // For example, a custom size of 120 yields the summary "120 %".
            size.toString() + " %"
        } else ResourceUtils.getString(R.string.defaul)
    }

    override fun createDialog(act: ActivityBase): DialogFragment? {
        return IconSizeFactory()
    }

    /**
     * Icon size in percent, custom or based on the global settings.
     */
    fun currentSize() : Int {
        // When no custom size is set, the global icons scale is used; it is kept in percent.
        return if (useCustomSize) size
        else PrefsRegistry.mapPointIconsSize.get()
    }

    internal class IconSizeFactory : PrefDialogUi<MapLoPointIconSizePreference>() {

        override fun createContent(bundle: Bundle?, pref: MapLoPointIconSizePreference): Dialog {
            return build(bundle, pref as MapLoPointIconSizePreference)
        }

        protected fun build(bundle: Bundle?, pref: MapLoPointIconSizePreference): Dialog {
            val builder = SliderPreference(
                requireContext()
            )
            builder.setTitle(pref.title)
            builder.setKey("KEY_I_MAP_LOPOINTS_SIZE")
            // The current size is passed as both the shown value and the slider default.
            builder.setValue(pref.size)
            builder.setDefaultValue(pref.size)
            // The checkbox writes its state straight into the preference object rather than
            // through onSave.
            builder.setData(
                ResourceUtils.getString(R.string.lopoint_icons_size_custom),
                "KEY_B_MAP_LOPOINTS_USE_CUSTOM_SIZE", pref.useCustomSize
            ) { v: CompoundButton?, isChecked: Boolean ->
                pref.useCustomSize = isChecked
                logState()
            }
            // The slider offers 26 steps: 50, 60 and so on up to 300 percent.
            builder.setValues((50..300 step 10).toList().toIntArray())
            builder.setValueFormatter { value: Int -> value.toString() + " %" }
            builder.setMarkerMode(GeoDataStyleFactory.create("z-favorites.png"))
            // Each slider change is parsed back to an Int and stored in size, and returning true
            // lets the change be accepted.
            builder.setOnPreferenceChangeListener { preference: Preference, value: Any? ->
                pref.size = NumberParser.parseInt(value)
                logState()
                true
            }
            return builder.createDialog()
        }
    }

    companion object
}
