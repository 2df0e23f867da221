package o

import app.ServerConnection

/**
 * Download of the elevation (HGT) file of one area from the HGT server (app.ServerConnection),
 * stored in the elevation folder where the area is read from.
 */
object HgtDownloader {

    /** Told about the download of one area. */
    interface Listener {

        /** The area's file was downloaded and stored (or the area was marked as one without data). */
        fun onDownloaded()

        /** The download failed with [result]. */
        fun onResult(result: ErrorResult)
    }

    /** Downloads the file of [area] on the calling thread and tells [listener]. */
    fun download(area: HgtFileArea, listener: Listener) {
        ServerConnection.download(area, object : ServerConnection.ResultCallback {
            override fun onSuccess() {
                listener.onDownloaded()
            }

            override fun onFailed(error: ErrorResult) {
                listener.onResult(error)
            }
        })
    }
}
