/*
 * Slider setting for the map item icon scale, stored as an Int under KEY_I_MAP_ITEMS_ICONS_SCALE.
 * createPreference builds the slider, gives it fixed stops, a percent label and a marker style,
 * and routes its changes back to this object.
 */
package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.locus.settings.custom.SliderPreference

class MapItemsIconsScalePreference(
	categoryTitles: Int,
	categorySummary: Int,
	defaultValue: Int
) : IntSettingBase(categoryTitles, categorySummary, "KEY_I_MAP_ITEMS_ICONS_SCALE", defaultValue) {

	override fun createPreference(settingsFragment: SettingsActivity, rootCategory: PreferenceGroup): Preference {
		return SliderPreference(settingsFragment).also {
			setupPreference(it, rootCategory)
			// the view isn't persistent (setupPreference): the slider opens on the stored value
			it.setValue(resolveValue())
			// Stops run from 50 to 300 in steps of 10, which gives 26 choices: 50, 60 and so on up
			// to 300.
			it.setValues(IntRange(50, 300).step(10).toList().toIntArray())
			it.setValueFormatter(MapItemsIconsScaleFormatter)
			it.setMarkerMode(GeoDataStyleFactory.createStyle("z-favorites.png"))
			// Registering this object means slider moves reach its own change handling, not a
			// default store.
			it.setOnPreferenceChangeListener(this)
		}
	}
}
