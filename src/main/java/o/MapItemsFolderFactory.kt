package o

/**
 * Provide new instance of the [PrefSetDirectory] for the map items folder.
 */
internal object MapItemsFolderFactory : () -> PrefSetDirectory {
    /**
     * Sets only the key and type, so access and flags keep their defaults.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2",
            defaultType = 12154)
    }
}
