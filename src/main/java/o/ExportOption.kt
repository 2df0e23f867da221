package o

import android.app.Activity
import com.dradenia.locus.core.R

/**
 * Container for exported data.
 */
class ExportOption private constructor(val type: Int) {

    companion object {

        /**
         * Create export option for points defined by the given id.
         */
        fun forPoint(pointId: Long): ExportOption {
            // create export instance
            val exportMgr = ExportOption(0)
            exportMgr.pointId = pointId

            // fill data
            val key = PointsData.instance.repository().keyFor(pointId)
            exportMgr.title = key?.name ?: ""

            // get correct count for display
            val countString = run {
                // grouping is still its initial FALSE here, so this factory always takes the track
                // count branch.
                val count = if (exportMgr.grouping == TriState.TRUE) {
                    PointsData.instance.repository().groupCounts().countFor(pointId)
                } else {
                    PointsData.instance.repository().trackCounts().countFor(pointId)
                }
                "$count ${if (count > 1) getText(R.string.points) else getText(R.string.point)}"
            }

            // set display summary
            exportMgr.summary = countString
            return exportMgr
        }

        /**
         * Create export option for list of points.
         */
        fun forPointList(catId: Long, pids: IdList): ExportOption {
            // create export instance
            val exportMgr = ExportOption(1)
            exportMgr.pointIds = pids

            // fill static data
            exportMgr.summary = getText(R.string.export_data)

            // fill data
            exportMgr.title = if (pids.size() == 1) {
                Matcher.findProfile(pids[0])?.name ?: ""
            } else {
                "${PointsData.instance.repository().keyFor(catId)?.name ?: ""}, " +
                        "${pids.size()} ${getText(R.string.points)}"
            }

            return exportMgr
        }

        /**
         * Create export option for single catalog.
         */
        fun forCatalog(cat: TrackRecord): ExportOption {
            // create export instance
            val exportMgr = ExportOption(2)
            exportMgr.catalog = cat

            // fill static data
            exportMgr.title = cat.name
            exportMgr.summary = getText(R.string.export_data)

            return exportMgr
        }

        /**
         * Create export option for tracks defined by the given id.
         */
        fun forTrack(trackId: Long): ExportOption {
            // create export instance
            val exportMgr = ExportOption(3)
            exportMgr.trackId = trackId

            // fill data
            exportMgr.title = Instantiator.instance.repository().keyFor(trackId)?.name ?: ""

            // get correct count for display
            val countString = run {
                val count = if (exportMgr.grouping == TriState.TRUE) {
                    Instantiator.instance.repository().groupCounts().countFor(trackId)
                } else {
                    Instantiator.instance.repository().trackCounts().countFor(trackId)
                }
                "$count ${if (count > 1) getText(R.string.tracks) else getText(R.string.track)}"
            }

            // set display summary
            exportMgr.summary = countString
            return exportMgr
        }

        /**
         * Create export option for list of tracks.
         */
        fun forTrackList(catId: Long, ids: IdList): ExportOption {
            // create export instance
            val exportMgr = ExportOption(5)
            exportMgr.trackIds = ids

            // fill static data
            exportMgr.summary = getText(R.string.export_data)

            // fill data
            exportMgr.title = if (ids.size() == 1) {
                Instantiator.instance.repository().findCatalog(ids[0])?.name ?: ""
            } else {
                "${Instantiator.instance.repository().keyFor(catId)?.name ?: ""}, " +
                        "${ids.size()} ${getText(R.string.tracks)}"
            }

            return exportMgr
        }
    }

    enum class TriState {
        DEFAULT,
        TRUE,
        FALSE
    }

    var title: String = ""
    var summary: String = ""
    var grouping: TriState = TriState.FALSE

    var point: Point? = null
        private set

    var catalog: TrackRecord? = null
        private set
        get

    var trackIds: IdList? = null
        private set
        get

    var pointIds: IdList? = null
        private set
        get

    /**
     * -1 marks an unset id; count() only treats values of 0 or more as a track.
     */
    var trackId: Long = -1L
        private set
    var pointId: Long = -1L
        private set

    /**
     * Checks run in order: a set catalog counts 1 before any track id or id list is considered.
     * Point ids are not counted, so point options fall through to the track list size or 0.
     */
    fun count() = when {
        catalog != null -> 1
        trackId >= 0L -> Instantiator.instance.repository().trackCounts().countFor(trackId)
        else -> trackIds?.size() ?: 0
    }

    /**
     * Checks internal limits and report, if export is not possible.
     *
     * @param context current context.
     * @param checker given instance that does the check.
     * @param showError `true` to display a message if export is not possible.
     * @return `true` if export is still possible.
     */
    fun checkAndReport(
            context: Activity, checker: ExportChecker, showError: Boolean): Boolean {
        // Type codes match the factories: 0 single point, 1 point list, 2 catalog, 3 track, 5
        // track list. Unknown codes never allow export.
        return when (type) {
            4 -> {
                checker.canExportLimit(1).apply {
                    if (!this && showError) {
                        Toaster(context, Toaster.Type.INFO).message(R.string.export_format_points_not_possible).show()
                    }
                }
            }
            // Both point types are checked against a fixed limit of 100, not their real point
            // count.
            0, 1 -> {
                checker.canExportLimit(100).apply {
                    if (!this && showError) {
                        Toaster(context, Toaster.Type.INFO).message(R.string.export_format_points_not_possible).show()
                    }
                }
            }
            2 -> {
                checker.canExportCount(1).apply {
                    if (!this && showError) {
                        showNotPossible(context, 1)
                    }
                }
            }
            3 -> {
                // The track or group count is looked up here so the error text below matches the
                // number actually checked.
                val count = if (grouping == TriState.TRUE) {
                    TrackStore.instance.repository().groupCounts().countFor(trackId)
                } else {
                    TrackStore.instance.repository().trackCounts().countFor(trackId)
                }
                checker.canExportCount(count).apply {
                    if (!this && showError) {
                        showNotPossible(context, count)
                    }
                }
            }
            5 -> {
                // A null or empty id list counts as not exportable and never reaches the checker.
                val canExport = trackIds?.let { ids ->
                    if (ids.size() > 0) checker.canExportCount(ids.size()) else false
                } ?: false

                if (!canExport && showError) {
                    showNotPossible(context, trackIds!!.size())
                }
                canExport
            }
            else -> false
        }
    }

    private fun showNotPossible(context: Activity, recCount: Int) {
        // Exactly one record gets the single track text; any other count, including 0, gets the
        // multiple tracks text.
        if (recCount == 1) {
            Toaster(context, Toaster.Type.INFO).message(R.string.export_format_single_track_not_possible).show()
        } else {
            Toaster(context, Toaster.Type.INFO).message(R.string.export_format_multiple_tracks_not_possible).show()
        }
    }
}
