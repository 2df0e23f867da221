/*
 * Downloads a file from a URL into the app's download folder and publishes an import Intent for it
 * through a result holder. loadRemoteFile posts a loading state, then in a coroutine fetches the
 * URL and passes a successful response to downloadToFile. It turns the saved file into a
 * single-item import Intent. downloadToFile chooses the extension, builds the target path and uses
 * isInsideDirectory to keep that path inside the download folder. Failures become posted error
 * results, and the response is closed when the coroutine ends.
 */
package app
import o.FileUtils
import o.ResourceUtils

import android.content.Intent
import com.dradenia.locus.core.R
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import o.ErrorResult

public class RemoteFileLoader : ScopedComponent() {
    /**
     * Receives the loading, error and success states in turn; a success carries the import Intent.
     */
    public val resultHolder = LiveResult<Intent?>()

    public fun loadRemoteFile(url: String) {
        resultHolder.postLoading()
        // Runs in the component's coroutine scope, so cancelling that scope stops the work at the
        // isActive checks.
        coroutineScope.launch {
            var response: HttpResponse? = null
            try {
                response = HttpRequests.Client.loader.fetch(url)
                if (!response.isSuccessful) {
                    if (isActive) {
                        resultHolder.postError(HttpRequests.toResult(response))
                    }
                    return@launch
                }
                val file = downloadToFile(
                    scope = this,
                    url  = url,
                    resp = response
                )
                if (!isActive) {
                    Logger4.d("loadRemoteFile(), task cancelled")
                    return@launch
                }
                // A null file means downloadToFile saw cancellation, got no body stream, or caught
                // an IOException, including the one from the path check.
                if (file == null || !file.exists()) {
                    Logger4.d("loadRemoteFile(), task unsuccessful or cancelled")
                    resultHolder.postError(ErrorResult.create(10105))
                    return@launch
                }
                val rFile = FileItems.of(file)
                val intent = ImportIntents.create(
                    0,
                    ResourceUtils.getString(R.string.remote_file),
                    arrayOf(rFile)
                )
                resultHolder.postSuccess(intent)
            } catch (e: Exception) {
                Logger4.e(e, "loadRemoteFile($url)")
                resultHolder.postError(ErrorResult.create(
                    -1,
                    ResourceUtils.getString(R.string.invalid_value) + ": " + url
                ))
            } finally {
                // Closing in finally releases the response on every exit, including the early
                // returns.
                if (response != null) {
                    CloseQuietly.close(response)
                }
            }
        }
    }

    private fun downloadToFile(
        scope: CoroutineScope,
        url : String,
        resp: HttpResponse
    ): File? {
        // get file extension
        val lastSegment = url.substringAfterLast('/')
        var ext = if (lastSegment.contains('.')) lastSegment.substring(lastSegment.indexOf('.')) else ""
        // ext runs from the first dot in the last path segment of the url to its end, or is empty
        // when that segment has no dot. When longer than three characters, a
        // gpx, kml, kmz or zip Content-Type replaces it, an empty header drops it, and any other
        // type keeps it.
        if (ext.length > 3) {
            // A missing header is treated the same as an empty one.
            var cType = resp.header("Content-Type") ?: ""
            if (cType.isEmpty()) {
                ext = ""
            } else {
                cType = cType.lowercase(Locale.ROOT)
                // The checks run in order, so the first match wins; for example, a last segment of
                // track.gpxdata gives ext .gpxdata (length 8), and Content-Type
                // application/gpx+xml replaces it with .gpx.
                ext = when {
                    cType.contains("gpx") -> ".gpx"
                    cType.contains("kml") -> ".kml"
                    cType.contains("kmz") -> ".kmz"
                    cType.contains("zip") -> ".zip"
                    else ->  ext
                }
            }
        }
        if (!scope.isActive) {
            Logger4.d("loadRemoteFile(), task cancelled")
            return null
        }
        try {
            val respStream = HttpRequests.bodyStream(resp)
            if (respStream != null) {
                // create file in the download directory
                val dir = AppStorage.Dirs.directory(AppStorage.Dirs.Folder.DOWNLOAD_01)
                val file = File(
                    dir,
                    "${FileUtils.baseName(url)}$ext"
                )
                // Canonical paths resolve .. segments and links, so a base name that climbs out of
                // dir fails here, and the caught IOException makes the result null.
                if (!isInsideDirectory(File(dir.toString()), file)) {
                    throw IOException("file name resolves outside the download directory")
                }
                FileUtils2.copyToFile(respStream, file)
                return file
            }
        } catch (e: IOException) {
            Logger4.e(e, "loadRemoteFile($url)")
        }
        return null
    }

    private fun isInsideDirectory(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath
        val filePath = file.canonicalPath
        // Appending the separator keeps a sibling such as /dl2 from matching the base /dl.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return filePath.startsWith(prefix)
    }
}
