/*
 * Keeps one TrackerEntry per TrackedItem and drives it from a coroutine. onTrack cancels every
 * existing entry, stores a new one and launches a coroutine that awaits it and then removes it. On
 * each item change, a single timestamp is read, the item is prepared and prioritised, and then
 * every entry gets an update. Reset and clear empty the map without cancelling anything.
 */
package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import o.Tracking.TrackedItem

internal class ConstraintTracker(
    private val boosting: Boolean,
    private val boost: Float,
    private val configStatesProvider: ValueProvider<ConstraintState>,
    private val offsetProvider: ValueProvider<ReadingSource>
) : BaseConstraintTracker(boosting, offsetProvider), WorkConstraintListener {

    private val trackers = stateMapOf<TrackedItem, TrackerEntry>()

    override fun onItemChanged(item: TrackableItem) {
        // Read once so that every tracker updated for this change shares the same timestamp.
        val t = configStatesProvider.get().timestamp()
        item.prepare()
        // The item must be a TrackedDetail, or the cast throws ClassCastException.
        val trackedConstraintState = (item as TrackedDetail)
        topPriorityScreenId(trackedConstraintState, boost, t)
        updateTrackers(trackedConstraintState, t)
    }

    override fun onTrack(id: TrackedItem, scope: CoroutineScope) {
        // All entries are cancelled, not just the one for id, so only the new entry is left
        // uncancelled.
        trackers.entries.forEach { it.value.cancel() }

        // A payload is taken only when boosting; otherwise the entry gets a null task.
        val task = if (boosting) {
            id.payload()
        } else {
            null
        }
        val worker = TrackerEntry(task, boost, boosting)
        trackers[id] = worker
        scope.launch {
            try {
                worker.await()
            } finally {
                // The identity check matters when onTrack runs again for the same id: the map then
                // holds a newer worker, and the older coroutine must not remove it.
                if (trackers[id] === worker) trackers.remove(id)
            }
        }
    }

    override fun onUntrack(id: TrackedItem) {
        // Only cancels; the entry leaves the map when its coroutine's finally block runs.
        trackers[id]?.cancel()
    }

    override fun onInit() {
    }

    private fun updateTrackers(state: TrackedDetail, t: Long) {
        for (entry in trackers.entries) {
            val tracker = entry.value
            val offsetDpValue = offsetProvider.get().read()
            // The offset is read again for each entry, and a zero offset skips that entry's
            // update.
            if (offsetDpValue != 0.0f) {
                val configConstraintState = ConstraintState.create(t, offsetDpValue)
                tracker.update(state, configConstraintState)
            }
        }
    }

    override fun onReset() {
        trackers.clear()
    }

    override fun onClear() {
        trackers.clear()
    }
}
