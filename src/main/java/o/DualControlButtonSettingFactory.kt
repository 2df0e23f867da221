/*
 * Builds the dual control button setting. Its key and default both come from app resources rather
 * than constants here.
 */
package o

import com.dradenia.locus.core.R

/**
 * Factory for creating proper control button setting.
 */
internal object DualControlButtonSettingFactory : Function0<BooleanSetting> {

    override operator fun invoke(): BooleanSetting {
        // The key and default are read through ResourceUtils each time the factory runs, so they
        // follow whatever the resources hold.
        return BooleanSetting(R.string.pref_map_center_button_control_rotate, R.string.pref_map_center_button_control_rotate_desc,
                ResourceUtils.getString(R.string.KEY_B_MAP_CENTER_DUAL_CONTROL_BUTTON), ResourceUtils.getBool(R.bool.DEFAULT_MAP_CENTER_DUAL_CONTROL_BUTTON))
    }
}
