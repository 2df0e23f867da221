package o

/**
 * State of the download of data.
 */
object DownloadState {

    /** How a download of a map tile ended (o.ImageDownloader). */
    enum class Result { DONE, EMPTY, SKIPPED, TIMEOUT, FAILED }

    @JvmField val EMPTY = Result.EMPTY
    @JvmField val SKIPPED = Result.SKIPPED
    @JvmField val TIMEOUT = Result.TIMEOUT
    @JvmField val FAILED = Result.FAILED

    /**
     * @return `true` while a download of data runs and was not cancelled
     */
    @JvmStatic
    fun isRunning(): Boolean {
        val downloader = DataDownloader.getInstance()
        return downloader.running && !downloader.canceled
    }
}
