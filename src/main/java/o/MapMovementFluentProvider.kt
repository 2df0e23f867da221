/*
 * Creates a plain boolean preference for smooth map movement, stored under
 * KEY_B_MAP_MOVEMENT_FLUENT and switched off by default.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider for [BooleanPreferenceBase].
 */
internal object MapMovementFluentProvider: () -> BooleanPreferenceBase {

    override fun invoke() = BooleanPreferenceBase(
            titleRes = R.string.pref_map_movement_smooth,
            descRes = R.string.pref_map_movement_smooth_desc,
            key = "KEY_B_MAP_MOVEMENT_FLUENT",
            defaultValue = false)
}
