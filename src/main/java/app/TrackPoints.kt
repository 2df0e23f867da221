package app

import o.Catalog2
import o.TrackStore

/**
 * The points recorded so far of [track] stand in [dao]: a recorded instance of the same ID there
 * takes over this one, with all its points.
 */
fun persistPoints(track: Catalog2, dao: TrackStore) {
    dao.notifyChanged(track)
}
