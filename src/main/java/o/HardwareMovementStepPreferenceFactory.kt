/*
 * Builds the hardware movement step setting from its title and description resources.
 */
package o

import com.dradenia.locus.core.R

internal object HardwareMovementStepPreferenceFactory : Function0<HardwareMovementStepPreference> {

    override operator fun invoke(): HardwareMovementStepPreference {
        return HardwareMovementStepPreference(R.string.pref_map_hardware_movement_step, R.string.pref_map_hardware_movement_step_desc)
    }
}
