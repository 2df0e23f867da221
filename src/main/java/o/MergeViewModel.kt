package o

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.Logger4
import com.dradenia.locus.core.R

/**
 * Merge of tracks into one new track, on a worker thread; its [state] tells the merge dialog how
 * it goes.
 */
class MergeViewModel : ViewModel() {

    private val state = MutableLiveData<TaskState<Unit>>(TaskState.Idle)

    /** State of the merge. */
    fun state(): LiveData<TaskState<Unit>> = state

    /** Icon of a track merged in its own direction. */
    fun originalDirectionIcon(): Int = R.drawable.ic_arrow_simple_right

    /** Icon of a track merged in the opposite direction. */
    fun oppositeDirectionIcon(): Int = R.drawable.ic_arrow_simple_left

    /**
     * Merges the tracks of [items] (their IDs, in their order; those with the opposite-direction
     * icon reversed) into a new track of the folder [groupId]; with [withGaps] a break marks
     * where each track starts; with [deleteOriginals] the merged tracks are deleted.
     */
    fun mergeTracks(items: List<ListItem>, groupId: Long, withGaps: Boolean, deleteOriginals: Boolean) {
        state.value = TaskState.Loading
        val order = items.map { it.id to (it.iconRes == oppositeDirectionIcon()) }
        TaskRunner.run(Runnable {
            val result: TaskState<Unit> = try {
                val store = TrackDatabases.DATABASE.getRecorder()
                val tracks = order.mapNotNull { (id, reverse) ->
                    store.find(id, true)?.also { if (reverse) TrackOperations.reverseTrack(it) }
                }
                val merged = TrackOperations.mergeTracks(tracks, false, withGaps)
                    ?: throw IllegalStateException("no tracks to merge")
                ValidationHelper.clean(merged)
                merged.id = -1L
                store.insert(merged, groupId)
                if (deleteOriginals) {
                    for (track in tracks) store.delete(track.id)
                }
                store.notifyChanged(merged)
                TaskState.Success(Unit)
            } catch (e: Exception) {
                Logger4.e(e, "mergeTracks()")
                TaskState.Failure(e)
            }
            state.postValue(result)
        })
    }
}
