package o

/**
 * Provide new instance of the [PrefSetDirectory] for the vector maps folder.
 */
internal object VectorMapsFolderFactory : () -> PrefSetDirectory {
    /**
     * The only folder here that sets both storage manager access and writability.
     */
    override fun invoke(): PrefSetDirectory {
        return PrefSetDirectory(
            key = "KEY_S_DEFAULT_FOLDER_MAPS_VECTOR",
            defaultType = 12157,
            type = PrefSetDirectory.Type.REQUIRE_STORAGE_MANAGER,
            readOnly = false)
    }
}
