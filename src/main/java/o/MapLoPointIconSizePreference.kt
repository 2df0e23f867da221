package o

import android.os.Bundle
import android.widget.CompoundButton
import androidx.preference.Preference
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
        // Runs after the property initializers above, so stored values replace the starting
        // defaults.
        loadFrom(PrefsAccess.defaultPrefs())
    }

    override fun onLoad(prefs: PrefsAccess) {
        useCustomSize = prefs.get("KEY_B_MAP_LOPOINTS_USE_CUSTOM_SIZE", useCustomSize)
        // The current value is the fallback, so a missing key keeps the starting default.
        size = prefs.get("KEY_I_MAP_LOPOINTS_SIZE", size)
    }

    override fun onSave(prefs: PrefsAccess) {
        // These keys must match the ones read in onLoad and the ones given to the slider and
        // checkbox.
        prefs.put("KEY_B_MAP_LOPOINTS_USE_CUSTOM_SIZE", useCustomSize)
        prefs.put("KEY_I_MAP_LOPOINTS_SIZE", size)
    }

    override fun getSummary(): CharSequence {
        return if (useCustomSize) {
            size.toString() + " %"
        } else ResourceUtils.getString(R.string.defaul)
    }

    override fun createFactory(context: ScreenContext): PreferenceFactory<*> {
        return IconSizeFactory()
    }

    /**
     * Icon size in percent, custom or based on the global settings.
     */
    fun currentSize() : Int {
        // When no custom size is set, the global scale is turned into percent, so 1.25 gives 125.
        return if (useCustomSize) size
        else (PrefsRegistry.prefs.stringPrefs().floatValue() * 100f).toInt()
    }

    internal class IconSizeFactory : PreferenceFactory<MapLoPointIconSizePreference>() {

        public override fun create(bundle: Bundle?, pref: BasePreference): PreferenceView {
            // Any other preference type here throws ClassCastException.
            return build(bundle, pref as MapLoPointIconSizePreference)
        }

        protected fun build(bundle: Bundle?, pref: MapLoPointIconSizePreference): PreferenceView {
            val builder = SliderPreference(
                screenContext()
            )
            builder.setTitle(pref.getTitleText())
            builder.setDependency(pref.wrap())
            builder.setKey("KEY_I_MAP_LOPOINTS_SIZE")
            builder.setValue(pref.size)
            builder.setDefault(pref.size)
            builder.addCheckbox(
                ResourceUtils.getString(R.string.lopoint_icons_size_custom),
                "KEY_B_MAP_LOPOINTS_USE_CUSTOM_SIZE", pref.useCustomSize
            ) { v: CompoundButton?, isChecked: Boolean ->
                pref.useCustomSize = isChecked
                refresh()
            }
            // Allowed values run 50, 60, … 300, which is 26 steps.
            builder.setValues((50..300 step 10).toList().toIntArray())
            builder.setFormatter { value: Int -> value.toString() + " %" }
            builder.setIcon(MarkerFactory2.TYPE_3.create("z-favorites.png"))
            builder.setOnChange { preference: Preference, value: Any? ->
                pref.size = NumberParser.parseInt(value)
                refresh()
                true
            }
            return builder.build()
        }
    }

    companion object
}
