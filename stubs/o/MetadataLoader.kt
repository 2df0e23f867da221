/*
 * Stand-in for the store server's metadata request (MetadataLoader), which a queued store
 * download (ActionDownloadStore) asks for its file's download address: the store server is not
 * reached from this build, so every request fails with code 10099 (no connection).
 */
package o

class MetadataLoader private constructor() {

    abstract class Callback {
        /** [result] is the file's [FileMetadata]. */
        abstract fun onSuccess(result: Any)

        abstract fun onFailed(errorCode: Int)
    }

    /** Metadata of the file of [itemId] in [version] ([resume]: a download goes on). */
    fun load(callback: Callback, itemId: Long, version: Long, resume: Boolean, mode: ExecutionMode) {
        callback.onFailed(10099)
    }

    companion object {
        private val instance = MetadataLoader()

        fun instance(): MetadataLoader = instance
    }
}
