/*
 * Forwards each read's running byte total, along with the response body length, to an optional
 * download listener; nothing is reported when the listener is null.
 */
package o

import okhttp3.Response

class DownloadProgressListener(private val listener: StorageProviderBase.DownloadListener?, private val response: Response
) : ReadListener() {

    override fun onRead(bytes: Int, totalRead: Long) {
        listener?.onProgress(totalRead, response.bodyContentLength())
    }
}
