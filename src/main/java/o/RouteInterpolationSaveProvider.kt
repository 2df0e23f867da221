/*
 * Builds the switch for saving route interpolation, kept under KEY_B_ROUTE_INTERPOLATION_SAVE and
 * off by default, as a new instance per call.
 */
package o

import com.dradenia.locus.core.R as Res

internal object RouteInterpolationSaveProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        return SwitchPreference(
            Res.string.pref_route_interpolation_save,
            Res.string.pref_route_interpolation_save_desc,
            "KEY_B_ROUTE_INTERPOLATION_SAVE",
            false
        )
    }
}
