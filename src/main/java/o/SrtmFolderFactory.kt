package o

/**
 * Provide new instance of the [PrefSetDirectory] for the SRTM folder.
 */
internal object SrtmFolderFactory : () -> PrefSetDirectory {
    /**
     * This folder requires storage manager access, unlike most folder preferences here.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_SRTM",
            defaultType = 12158,
            type = PrefSetDirectory.Type.REQUIRE_STORAGE_MANAGER)
    }
}
