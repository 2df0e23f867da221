package o

/**
 * Provide new instance of the [PrefSetDirectory] for the export folder.
 */
internal object ExportFolderFactory : () -> PrefSetDirectory {
    /**
     * Sets only the key and type, so storage access and flags keep their defaults.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_EXPORT_2",
            defaultType = 12152)
    }
}
