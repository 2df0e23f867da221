package app

import o.TrackRecord
import o.TrackStore

/**
 * The points recorded so far of [track] stand in [dao]: a recorded instance of the same ID there
 * takes over this one, with all its points.
 */
fun persistPoints(track: TrackRecord, dao: TrackStore) {
    dao.notifyChanged(track)
}
