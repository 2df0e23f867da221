package o

class TrackMerger : TrackMergeBase() {

    /**
     * Simple event flow that informs whether process was ended and, if so, whether it
     * was successful or not.
     */
    private val events = EventFlow<Unit>()
    val eventsFlow: EventFlow<Unit> get() = events

    val rightArrowIcon: Int = com.dradenia.locus.core.R.drawable.ic_arrow_simple_right
    val leftArrowIcon: Int = com.dradenia.locus.core.R.drawable.ic_arrow_simple_left


    fun mergeTracks(
        arrows: List<EventBusException>,
        reporter: Long,
        renderMainTrack: Boolean,
        mergeSelectedArrows: Boolean
    ) {
        // Cleared before launching so an earlier result is not read as this run's outcome.
        events.reset()
        CoroutineLauncher.launch(coroutineScope) {

            // create read registry instance
            val readInstance = TrackRegistry.instance.read()
            // Paired with end() in finally, which also posts ItemUpdated whether or not the merge
            // succeeded.
            readInstance.begin()
            try {
                val toMergeData = ArrayList<Track2>()

                // load all parts
                arrows.forEachIndexed { index, arrow ->
                    TrackLookup.find(readInstance, arrow.timestamp())?.let { tmpTrack ->
                        if (arrows[index].kind() == leftArrowIcon) {
                            // Parts flagged with the left arrow are also added to the catalog.
                            TrackCatalog.instance.add(tmpTrack)
                        }
                        toMergeData.add(tmpTrack)
                    }
                }

                // merge data
                TrackCatalog.instance.merge(toMergeData, renderMainTrack, false)!!.apply {
                    // Endpoints come from the first loaded part. If no part was found, first()
                    // throws and the failure path below handles it.
                    setFirstPoint(toMergeData.first().position())
                    setLastPoint(toMergeData.first().rating())
                }.also { newTrack ->

                    // save merged track
                    val trackId = readInstance.update(reporter, newTrack, true)
                    // A negative id means the save failed. Parts are only released and the edit
                    // only committed on success.
                    if (trackId >= 0) {
                        if (mergeSelectedArrows) {
                            arrows.forEach { p ->
                                TrackReleaser.instance.release(p.timestamp(), true, null)
                            }
                        }

                        // commit edit operation
                        readInstance.commit()
                        eventsFlow.emit(Unit)
                    } else {

                        // an error occurred, notify
                        eventsFlow.post(-1, "")
                    }
                }
            } catch (e: Exception) {
                // Any exception is reported, then sent as a failure event.
                ErrorReporter.report(e, "mergeTracks($arrows)")

                // notify about error
                eventsFlow.post(-1, "")
            } finally {

                // close read instance
                readInstance.end()

                // post update event
                EventDispatcher.get()
                    .post(ActionEvents.ItemUpdated(reporter))
            }
        }
    }
}
