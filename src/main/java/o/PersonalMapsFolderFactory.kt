package o

/**
 * Provide new instance of the [PrefSetDirectory] for the personal maps folder.
 */
internal object PersonalMapsFolderFactory : () -> PrefSetDirectory {
    /**
     * Marked writable, and a new instance is returned on each call.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2",
            defaultType = 12156,
            readOnly = false)
    }
}
