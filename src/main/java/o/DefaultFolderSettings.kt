package o

/**
 * Folder new tracks are offered when they have none of their own.
 */
object DefaultFolderSettings {

    /** The same object, for callers that reach it as an instance. */
    @JvmField
    val instance: DefaultFolderSettings = this

    /** ID of the default tracks folder: the first folder (by name) of the tracks database; -1 when none. */
    val defaultFolderId: Long
        get() = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).getFolders(true).firstOrNull()?.id ?: -1L
}
