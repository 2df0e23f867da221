package app

/**
 * Downloads of maps.
 */
object MapDownloader {

    /**
     * `true` while maps are being downloaded.
     */
    @JvmStatic
    @Volatile
    var downloading: Boolean = false

    /**
     * @return `true` while maps are being downloaded
     */
    @JvmStatic
    fun isRunning(): Boolean = downloading

    /**
     * Stop all downloads of maps.
     */
    @JvmStatic
    fun stopAll() {
        downloading = false
    }
}
