package o

/**
 * Provide new instance of the [PrefSetDirectory] for the online maps folder.
 */
internal object OnlineMapsFolderFactory : () -> PrefSetDirectory {
    /**
     * Writable like personal maps, and each call yields a separate instance.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2",
            defaultType = 12155,
            readOnly = false)
    }
}
