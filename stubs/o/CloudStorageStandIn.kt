/*
 * Stand-in for the cloud storage services (Dropbox, Google Drive, OneDrive) that a queued upload
 * (ActionUploadStorage) writes into: no such service is reached from this build, so no storage
 * is found for any provider and the upload ends with its "unable to identify Cloud storage" error.
 */
package o

import android.content.Context

/** A running request of a storage service, which a paused upload cancels. */
interface Call {
    fun cancel()
}

/** A cloud storage as a queued upload uses it. */
abstract class CloudStorageStandIn {

    /** Login of the user to the storage. */
    interface Session {
        fun isLoggedIn(): Boolean
        fun isValid(): Boolean
        fun logout(context: Context)
    }

    /** Upload's progress, its address to resume and its running request. */
    interface ProgressListener {
        fun onResumeUri(uri: String)
        fun onCallCreated(call: Call)
        fun onProgress(uploaded: Long, total: Long)
    }

    /** How a file to upload stands against one of its name already in the storage. */
    enum class UploadCheck { NOT_EXISTS, EXISTS_NO_DIFF, EXISTS_SIZE_DIFF }

    class UploadCheckResult(private val status: UploadCheck, private val entry: StorageEntry?) {
        fun status(): UploadCheck = status
        fun entry(): StorageEntry? = entry
        fun exists(): Boolean = status != UploadCheck.NOT_EXISTS
    }

    abstract fun session(): Session
    abstract fun findDirectory(parent: StorageEntry, name: String): StorageEntry?
    abstract fun createDirectory(parent: StorageEntry, name: String): StorageEntry
    abstract fun checkUpload(where: StorageEntry, file: LocalFile): UploadCheckResult
    abstract fun deleteEntry(id: String): Boolean
    abstract fun uploadFile(where: StorageEntry, file: LocalFile, resumeUri: String, listener: ProgressListener): StorageEntry

    companion object {
        /** The storage of [providerId]: none is reachable here. */
        fun getInstance(providerId: Int): CloudStorageStandIn? = null
    }
}
