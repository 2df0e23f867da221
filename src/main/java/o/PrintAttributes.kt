package o

import java.util.ArrayList

/**
 * Class for local search.
 */
class PrintAttributes : SystemClock<StorageVolume>() {

    /**
     * Run search process
     *
     * @param query           specify requested value
     * @param isFullText      flag if deep search should be performed
     * @param trackPoint      track point center of search
     * @param folderId        under which directory should be track searched
     */
    fun write(
        query: String,
        isFullText: Boolean,
        trackPoint: TrackPoint?,
        folderId: Long
    ) {
        execute(SearchTask(query, isFullText, trackPoint, folderId))
    }

    // task used for background search
    private inner class SearchTask(
        private val query: String,
        // flag if deep search should be performed
        private val fullText: Boolean,
        trackPoint: TrackPoint?,
        // initialized folder ID under
        // which directory should be track searched.
        private val time: Long
    ) : BackgroundTask() {

        // track point related with search
        private val point: TrackPoint =
            trackPoint ?: LocationTracker.write()

        // flag if we have valid search string
        private val hasQuery: Boolean

        // local container for all results
        private val candidates: SortedBoundedList<TrackCandidate>

        // local copy of DB interface
        private val database = TrackDatabase.instance()

        // return value of the operation
        private var results: List<Track>? = null

        /**
         * When hasQuery is false, every scanned track becomes a candidate, still limited to the
         * 250 the list keeps.
         */
        init {
            hasQuery = StringUtils.hasText(query)
            candidates = SortedBoundedList(250)
        }

        override fun read(provider: GroupExtractor?) {
            // check if we should search just one folder
            if (time >= 0 && database.read(time)) {
                addMatches(time)

            } else {
                // A negative folder ID, or one the database rejects, falls through to scanning
                // every folder.
                val dirs = database.findIds()

                for (dir in dirs) {
                    addMatches(dir.time())
                    // Cancellation is checked only between folders, so the folder in progress is
                    // always finished first.
                    if (isCancelled()) return
                }
            }

            // try to load track instances
            val res = ArrayList<Track>()
            // Tracks load only after all scanning, in candidate order; a null from loadTrack is
            // dropped, so results may be shorter than candidates.
            candidates.items().forEach { item ->
                TrackDatabase.instance().loadTrack(item.time)?.let {
                    res.add(it)
                }
            }
            // Only reached when the scan completes; a cancelled run leaves results null, and write
            // passes that on.
            this.results = res
        }

        override fun write() {
            setResults(results)
        }

        /**
         * Browse the database and search for suitable matches. If matches are found,
         * add them to candidates.
         *
         * @param parentId parent ID that should be browsed
         */
        private fun addMatches(parentId: Long) {

            for (row in database.trackCandidates(parentId)) {
                // The distance is truncated to a whole number, e.g. 1234.9 becomes 1234.
                val d = Distance.read(
                    row.latitude(), row.longitude(),
                    point.latitude(), point.longitude()
                ).toLong()

                // we should store just required count of candidates.
                if (candidates.isFull) {
                    // A full list is never empty, so last() holds the farthest kept candidate; a
                    // farther row is skipped before any text matching or database lookups.
                    val cur = candidates.last()!!

                    // if current candidate is greater than the last in sorted list
                    // we can not add it
                    if (d > cur.distance) {
                        continue
                    }
                }

                // this distance is better
                row.setDistance(d)

                // String.contains is case-sensitive here, so the query must match the name or path
                // exactly in case.
                if (hasQuery) {
                    // check track path and name
                    if (row.name.contains(query) ||
                        row.path().contains(query)
                    ) {
                        candidates.add(d, row)

                    } else {
                        // Track statistics are checked first; cache details are read only when
                        // statistics are absent or do not match.
                        if (fullText) {
                            // we add also descriptions and content of tracks
                            // first try to search in track statistics
                            val stats = database.getTrackStats(row.time)

                            // if track statistics search return result
                            if (stats != null && AttachmentHtml(stats).matches(query)) {
                                candidates.add(d, row)

                            } else {
                                // now check cache attributes
                                val details = database.getCacheDetails(row.time)
                                if (details != null && CacheMatcher.matches(details, query)) {
                                    candidates.add(d, row)
                                }
                            }
                        }
                    }
                } else {
                    candidates.add(d, row)
                }
            }
        }
    }
}
