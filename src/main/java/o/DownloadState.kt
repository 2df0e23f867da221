package o

/**
 * State of the download of data.
 */
object DownloadState {

    /**
     * @return `true` while a download of data runs and was not cancelled
     */
    @JvmStatic
    fun isRunning(): Boolean {
        val downloader = DataDownloader.getInstance()
        return downloader.running && !downloader.canceled
    }
}
