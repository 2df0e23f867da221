/*
 * Boolean setting KEY_B_MAP_SHIFT_CENTER, default false, whose changes force the basic camera
 * shift mode and then redraw the map content.
 */
package o

import androidx.preference.Preference
import com.dradenia.locus.core.R

class MapShiftCenterPreference(keyId: Int, descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_B_MAP_SHIFT_CENTER", false) {

    /**
     * The note that the option works only while the map rotates appears only when the base class
     * accepted the change and the value now resolves to true.
     */
    override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
        val success = super.onPreferenceChange(preference, o)
        if (success && resolveValue()) {
            MessageHelper.showMessage(R.string.option_has_effect_only_when_map_rotates)
        }

        return success
    }

    override fun onPrefChanged() {
        // force basic map camera mode
        AppContext.mapHolder().camera().setShiftMode(MapCamera.ShiftMode.BASIC)

        // redraw map
        MapContent.instance.redraw()
    }
}
