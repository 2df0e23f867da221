/*
 * Builds the minimum zoom scale preference from title and description resources; key, default and
 * limits come from the preference class.
 */
package o

import com.dradenia.locus.core.R as Res

internal object ZoomScaleMinPercentProvider : () -> ZoomScaleMinPercentPreference {

    override fun invoke(): ZoomScaleMinPercentPreference {
        return ZoomScaleMinPercentPreference(
            Res.string.pref_map_zoom_scale_min_percent,
            Res.string.pref_map_zoom_scale_min_percent_desc
        )
    }
}
