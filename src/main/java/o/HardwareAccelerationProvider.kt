/*
 * Builds the map hardware acceleration switch, stored under KEY_B_MAP_HARDWARE_ACCELERATION and on
 * by default, creating a fresh instance on each invoke.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider for hardware acceleration.
 */
internal object HardwareAccelerationProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        return SwitchPreference(
            R.string.pref_map_hardware_acceleration,
            R.string.pref_map_hardware_acceleration_desc,
            "KEY_B_MAP_HARDWARE_ACCELERATION",
            true
        )
    }
}
