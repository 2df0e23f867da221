package o

import com.dradenia.locus.core.R

/**
 * Preference related to how deep zoom is track simplification applied.
 */
val trackSimplificationZoomPref = {

    TrackSimplificationZoomPreference(
            title = R.string.pref_track_simplification_till_zoom,
            summary = R.string.pref_track_simplification_till_zoom_desc,
            value = Dimensions.TrackSimplificationZoom.toString())

}
