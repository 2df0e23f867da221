package app

import o.MapDownloadService

/**
 * Downloads of maps: the map download service ([MapDownloadService]), as the close dialog's
 * download item asks for it.
 */
object MapDownloader {

    /**
     * @return `true` while maps are being downloaded
     */
    @JvmStatic
    fun isRunning(): Boolean = MapDownloadService.isDownloading()

    /**
     * Stop all downloads of maps; the queue is kept to continue later.
     */
    @JvmStatic
    fun stopAll() {
        MapDownloadService.cancel()
    }
}
