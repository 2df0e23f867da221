package o

/**
 * Download of data (points, tracks) into the application.
 */
class DataDownloader private constructor() {

    /**
     * `true` while a download runs.
     */
    @Volatile
    var running: Boolean = false

    /**
     * `true` once the running download was cancelled.
     */
    @Volatile
    var canceled: Boolean = false

    companion object {

        // the downloader
        private val instance = DataDownloader()

        /**
         * The downloader of the application.
         */
        @JvmStatic
        fun getInstance(): DataDownloader = instance

        /**
         * Cancel the running download.
         */
        @JvmStatic
        fun cancelAll() {
            instance.canceled = true
            instance.running = false
        }
    }
}
