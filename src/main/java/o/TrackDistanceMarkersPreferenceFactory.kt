/*
 * Builds the track distance markers switch with its title and description; invoking the object
 * calls create.
 */
package o

import com.dradenia.locus.core.R

internal object TrackDistanceMarkersPreferenceFactory : () -> TrackDistanceMarkersPreference {

    override fun invoke() = create()

    fun create() = TrackDistanceMarkersPreference(
            title = R.string.track_distance_markers,
            summary = R.string.track_distance_markers_desc
    )
}
