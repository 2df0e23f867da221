package o

/**
 * Provide new instance of the [PrefSetDirectory] for the backup folder.
 */
internal object BackupFolderFactory : () -> PrefSetDirectory {
    /**
     * The only folder here with unlimited storage access.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_BACKUP",
            defaultType = 12151,
            type = PrefSetDirectory.Type.UNLIMITED)
    }
}
