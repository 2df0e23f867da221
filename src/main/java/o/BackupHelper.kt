package o

/** The backup manager's side of a queued upload. */
object BackupHelper {

    /** A backup was uploaded into [entry] of [storage]: its time is kept as the last backup's. */
    fun onUploadFinished(storage: CloudStorage, entry: StorageEntry) {
        AppSettings.put("KEY_L_BACKUP_LAST_UPLOAD", System.currentTimeMillis())
    }
}
