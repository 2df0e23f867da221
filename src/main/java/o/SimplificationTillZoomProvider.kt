/*
 * Builds the simplification zoom preference, turning Dimensions.SIMPLIFICATION_TILL_ZOOM into text
 * because edit-text preferences take string defaults.
 */
package o

import com.dradenia.locus.core.R as Res

internal object SimplificationTillZoomProvider : () -> SimplificationTillZoomPreference {

    override fun invoke(): SimplificationTillZoomPreference {
        return SimplificationTillZoomPreference(
            Res.string.pref_point_simplification_till_zoom,
            Res.string.pref_point_simplification_till_zoom_desc,
            Dimensions.SIMPLIFICATION_TILL_ZOOM.toString()
        )
    }
}
