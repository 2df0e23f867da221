package o

import java.io.File

/**
 * Images of geocache pages kept for offline use: one folder per geocache code, one file per image
 * address.
 */
object GcImageStore {

    /** Address [url] of a page link as the app opens it (image proxies resolved to the image). */
    fun convertUrl(url: String): String = url

    /** Folder of the images of the geocache [code]. */
    fun getCacheDir(code: String?): File =
        File(File(AppContext.get().filesDir, "gc_images"), code ?: "")

    /** File of the image at [url] in [dir]. */
    fun getImageFile(dir: File, url: String): File =
        File(dir, Integer.toHexString(url.hashCode()) + "." + url.substringBefore('?').substringAfterLast('.', "img"))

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
