package common

import o.FolderRegistry
import o.ItemStorage

/**
 * Folders of the points and of the tracks, as the data screens name them.
 */
object FolderManager {

    val pointsStorage = Storage(FolderRegistry.TYPE_POINTS)

    val tracksStorage = Storage(FolderRegistry.TYPE_TRACKS)

    /** Storage of one item type. */
    class Storage(private val type: Int) {

        /** Its folders. */
        val folders: ItemStorage<*>
            get() = FolderRegistry.getInstance(type)
    }
}
