/*
 * Runs a track search on a background task. search wraps its arguments in a SearchTask and submits
 * it. run fills items, either by ranking tracks by distance with an optional text filter or by a
 * name lookup. finish then passes items and the track point to deliverTracks. items stays null
 * until run assigns it.
 */
package o

import app.TextChecks

class Voice : SystemClock<PrintDocumentInfo>() {
    fun search(description: String, searchMode: Boolean, trackPoint: TrackPoint, timestamp: Long) {
        submit(SearchTask(description, searchMode, trackPoint, timestamp))
    }

    internal inner class SearchTask(
        private val description: String,
        private val searchMode: Boolean,
        private val trackPoint: TrackPoint,
        private val timestamp: Long
    ) : BackgroundTask() {
        private var items: List<Track>? = null
        private val isSearchable = TextChecks.hasText(description)
        /**
         * Keeps at most 250 tracks keyed by distance; once isFull(), peek() gives the entry each
         * new track must beat.
         */
        private val ranking = RankedList<Track>(250)
        /**
         * Fetched once when the task is built, so every timestamp searched in run uses this same
         * Instantiator.
         */
        private val instantiator = Instantiator.holder.get()
        /**
         * Started at construction, so the time measured includes any wait between construction and
         * run.
         */
        private val timer = Stopwatch("Search").start()

        override fun run(extractor: GroupExtractor?) {
            if (searchMode) {
                // A negative timestamp, or one the Instantiator lacks, widens the search to every
                // key; otherwise only that timestamp is searched.
                if (timestamp < 0 || !instantiator.containsKey(timestamp)) {
                    for (key in instantiator.keys()) {
                        searchFromTimestamp(key.key())
                        // Checked between keys; returning here leaves items null and skips
                        // timer.stop().
                        if (isCancelled()) {
                            return
                        }
                    }
                } else {
                    searchFromTimestamp(timestamp)
                }
                items = ranking.snapshot()
            } else {
                items = instantiator.searchByName(description, timestamp, trackPoint)
            }
            timer.stop()
        }

        override fun finish() {
            this@Voice.deliverTracks(items, trackPoint)
        }

        private fun searchFromTimestamp(timestamp: Long) {
            val tracks = instantiator.tracksFor(timestamp)
            instantiator.sortTracks(tracks, Instantiator.Order.NEAREST, trackPoint)
            for (track in tracks) {
                val distance = track.distance()
                if (ranking.isFull()) {
                    // once the ranking is full, tracks farther than its last entry are skipped
                    val worst = ranking.peek()!!
                    // Example: with the ranking full and its peeked entry at distance 120, a track
                    // at 150 is skipped, while one at 80 or 120 goes on to the text check.
                    if (distance > worst.distance()) {
                        continue
                    }
                }
                track.setScore(distance)
                // With no text in description, every track that passes the distance check is
                // added; otherwise the name is tried first, and stored metadata only when the name
                // does not contain description.
                if (isSearchable) {
                    val trackName = track.name
                    if (TextSearch.contains(trackName, description)) {
                        ranking.add(distance, track)
                    } else if (searchMode) {
                        val metadata = instantiator.metadataFor(track.id)
                        if (metadata != null && PhotoCopier(metadata).isMatch(description)) {
                            ranking.add(distance, track)
                        }
                    }
                } else {
                    ranking.add(distance, track)
                }
            }
            timer.mark("searched " + tracks.size + " tracks")
        }
    }
}
