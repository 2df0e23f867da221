package util

/**
 * Settings of reading zip archives.
 */
object ZipSettings {

    /**
     * Read entry names that are not valid UTF-8 in the old DOS code page (CP437), as archives
     * made by older zip tools name them.
     */
    @JvmField
    var cp437Enabled: Boolean = true
}
