package common

import o.TrackRecord
import o.ProfileRecord

/**
 * What the files of a data import hold, read before anything is stored: their points and tracks,
 * or the error that stopped the reading.
 */
class DataImportAnalyzer(
    val points: List<ProfileRecord>,
    val tracks: List<TrackRecord>,
    val errorMessage: CharSequence = ""
) {

    val hasError: Boolean
        get() = errorMessage.isNotEmpty()

    val pointsCount: Int
        get() = points.size

    val tracksCount: Int
        get() = tracks.size

    val hasPoints: Boolean
        get() = points.isNotEmpty()

    val hasTracks: Boolean
        get() = tracks.isNotEmpty()

    /** Something to store. */
    val hasData: Boolean
        get() = hasPoints || hasTracks

    /** Points may go with the track they came with: one track and its points. */
    val canMergePoints: Boolean
        get() = hasPoints && tracksCount == 1

    /** The content was read, so no notice about unknown content is needed. */
    val isInfoHidden: Boolean
        get() = hasData

    override fun toString(): String = "DataImportAnalyzer(points: $pointsCount, tracks: $tracksCount, error: $errorMessage)"
}
