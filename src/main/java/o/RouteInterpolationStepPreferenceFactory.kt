package o

import com.dradenia.locus.core.R

/**
 * Preference related to route interpolation step.
 */
val routeInterpolationStepPref = {

    RouteInterpolationStepPreference(
            title = R.string.pref_route_interpolation_step,
            summary = R.string.pref_route_interpolation_step_desc)

}
