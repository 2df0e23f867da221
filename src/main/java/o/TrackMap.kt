package o

import java.util.Hashtable

/**
 * Map of track ids to the list of tracks for each id.
 *
 * [tracks] maps track ids to their list of elements.
 */
class TrackMap(val tracks: Hashtable<Long, MutableList<Track2>>) : ResultSource() {

    override fun hasData(): Boolean {
        // This is true as soon as one id is present, even when every list under it is empty.
        return tracks.size > 0
    }

    override fun createExtras(): ResultExtras {
        val extras = ResultExtras()
        // One count is added per track id, and each count is the size of that id's list.
        for (trackId in tracks.keys) {
            extras.addCount(tracks[trackId]!!.size)
        }

        extras.setComplete(true)
        return extras
    }
}
