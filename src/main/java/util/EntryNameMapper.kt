package util

/**
 * Maps the name of an entry of a zip archive to the path it is packed or unpacked under.
 */
fun interface EntryNameMapper {

    /**
     * @param name name of the entry
     * @return path for the entry, `null` to skip it
     */
    fun map(name: String): String?
}
