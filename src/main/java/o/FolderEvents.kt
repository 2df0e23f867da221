package o

/**
 * Events about the folders of points and tracks.
 */
object FolderEvents {

    /** A folder [folderId] of items of [type] (1 points, 2 tracks, as [FolderRegistry]) was added. */
    class FolderAdded(val type: Int, val folderId: Long)
}
