package o

/**
 * Provide new instance of the [PrefSetDirectory] for the geocaching folder.
 */
internal object GeocachingFolderFactory : () -> PrefSetDirectory {
    /**
     * Flagged secure, the only folder factory here that sets this option.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_GEOCACHING_2",
            defaultType = 12153,
            isSecure = true)
    }
}
