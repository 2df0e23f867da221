package o

import androidx.lifecycle.ViewModel as TrackMergeBase
import androidx.lifecycle.viewModelScope as coroutineScope
import app.Resource
import common.StateHolder as EventFlow
import org.greenrobot.eventbus.EventBus as EventDispatcher

class TrackMerger : TrackMergeBase() {

    /**
     * Simple event flow that informs whether process was ended and, if so, whether it
     * was successful or not.
     */
    private val events = EventFlow<Unit>(Resource.Empty())
    val eventsFlow: EventFlow<Unit> get() = events

    fun originalDirectionIcon(): Int = com.dradenia.locus.core.R.drawable.ic_arrow_simple_right
    fun oppositeDirectionIcon(): Int = com.dradenia.locus.core.R.drawable.ic_arrow_simple_left


    fun mergeTracks(
        arrows: List<ListItem>,
        reporter: Long,
        renderMainTrack: Boolean,
        mergeSelectedArrows: Boolean
    ) {
        // Cleared before launching so an earlier result is not read as this run's outcome.
        events.reset()
        ScopeLauncher.launchIn(coroutineScope) {

            // create read registry instance
            val readInstance = TrackDatabases.DATABASE
            // Paired with end() in finally, which also posts ItemUpdated whether or not the merge
            // succeeded.
            readInstance.begin()
            try {
                val toMergeData = ArrayList<Track2>()

                // load all parts
                arrows.forEachIndexed { index, arrow ->
                    readInstance.getTrack(arrow.id)?.let { tmpTrack ->
                        if (arrows[index].iconRes == oppositeDirectionIcon()) {
                            // Parts flagged with the left arrow are merged reversed.
                            TrackOperations.reverseTrack(tmpTrack)
                        }
                        toMergeData.add(tmpTrack)
                    }
                }

                // merge data
                TrackOperations.mergeTracks(toMergeData, renderMainTrack, false)!!.apply {
                    // Start and end styles come from the first loaded part. If no part was found, first()
                    // throws and the failure path below handles it.
                    setStartStyle(toMergeData.first().startStyle)
                    setEndStyle(toMergeData.first().endStyle)
                }.also { newTrack ->

                    // save merged track
                    val trackId = readInstance.saveTrack(reporter, newTrack, true)
                    // A negative id means the save failed. Parts are only released and the edit
                    // only committed on success.
                    if (trackId >= 0) {
                        if (mergeSelectedArrows) {
                            arrows.forEach { p ->
                                TrackStateManager.removeTrack(p.id, true, null)
                            }
                        }

                        // commit edit operation
                        readInstance.commit()
                        eventsFlow.showSuccess(Unit)
                    } else {

                        // an error occurred, notify
                        eventsFlow.showText(-1, "")
                    }
                }
            } catch (e: Exception) {
                // Any exception is reported, then sent as a failure event.
                ErrorReporter.report(e, "mergeTracks($arrows)")

                // notify about error
                eventsFlow.showText(-1, "")
            } finally {

                // close read instance
                readInstance.end()

                // post update event
                EventDispatcher.getDefault()
                    .post(ActionEvents.FolderId(reporter))
            }
        }
    }
}
