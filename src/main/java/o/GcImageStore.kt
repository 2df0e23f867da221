package o

import java.io.File

/**
 * Download of a geocache page's image into its offline file ([OfflineImages.cacheImageFile]); the
 * first commit's WebViewFragment names it `Downloader.download`, which no first-commit file holds
 * (o/Downloader.java is the queued image loader, another class).
 */
object GcImageStore {

    /**
     * Downloads the image at [url] into [file]; [timeoutMs] below 1 keeps the default timeouts.
     * @return the file was written
     */
    fun download(url: String, timeoutMs: Int, file: File): Boolean = try {
        val connection = java.net.URL(url).openConnection()
        if (timeoutMs > 0) {
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
        }
        file.parentFile?.mkdirs()
        connection.getInputStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        true
    } catch (e: Exception) {
        DebugLog.warn("download($url), $e")
        file.delete()
        false
    }
}
