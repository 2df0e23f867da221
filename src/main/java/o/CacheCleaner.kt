package o

import java.io.DataInputStream

/**
 * Helpers for downloaded store tracks.
 */

object CacheCleaner {

    /** Checks whether the path lies in the store track download cache. */
    fun isStoreTrack(filePath: String): Boolean {
        if (!StringMatcher.matches(
                filePath, "cache/download/store/tracks"
            )
        ) {
            return false
        }
        return true
    }

    fun clean(reader: StreamReader, indent: AssetOpener): Boolean {
        // Removes the stored file path record for this media id before the track is rebuilt.
        clear(reader.mediaId())

        val track = Track2()
        DataInputStream(indent.open(ContextProvider.context())).use { track.read(it) }

        // store the source paths under key 36 unless the track already has it
        if (reader.paths.isNotEmpty() && !track.has(36)) {
            // Paths ["a", "b"] are stored as "a|b".
            track.put(36, reader.paths.joinToString("|"))
        }

        track.setMediaId(reader.mediaId())
        track.setTimestamp(reader.timestamp())

        // The update runs later through the scheduler and marks the track neither loaded nor
        // cached; the result below does not wait for it.
        TaskScheduler.schedule {
            TrackUpdater.instance.configure(
                Composite.get() as TrackTarget,
                ArrayList<Track2>().apply { add(track) }
            ) {
                it.setLoaded(false)
                it.setCached(false)
            }
        }

        return true
    }

    fun clear(id: Long) {
        // A negative id means no file path is recorded, so nothing is removed.
        val filePathId: Long = Instantiator.instance.source()
            .findFilePathId(id)
            .takeIf { it >= 0 }
            ?: return

        (Instantiator.instance.source() as Instance).removeWith(filePathId)
    }
}
