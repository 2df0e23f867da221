package app

/**
 * Items of the application's data that a backup can hold (settings, the points and tracks
 * databases, the projects).
 */
class BackupRegistry {

    private val items = mutableListOf<BackupItem>(
        SettingsBackupItem(),
        DatabaseBackupItem("waypoints.db", BackupManager.ContentType.POINTS),
        DatabaseBackupItem("tracks.db", BackupManager.ContentType.TRACKS),
        ProjectsBackupItem()
    )

    /** All registered items. */
    fun items(): List<BackupItem> = items

    /** Register one more item. */
    fun register(item: BackupItem) {
        items.add(item)
    }
}
