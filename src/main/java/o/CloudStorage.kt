package o

import android.content.Context
import android.graphics.drawable.Drawable
import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import icons.IconBuilder
import java.io.OutputStream
import okhttp3.Call
import o.LocalFile as FileOptions
import o.StorageEntry as CloudEntry

/**
 * Class for storage factory and creation related matters.
 */
abstract class CloudStorage constructor(
    val sourceId: Int
) {

    /**
     * Callback for storage progress update.
     */
    interface StorageCallback {

        /**
         * Method that is called during progress events.
         * @param done    done count
         * @param total   total count
         */
        fun onProgress(done: Long, total: Long)

        /**
         * Callback that is called on failure.
         * @param call call that failed
         */
        fun onFailure(call: Call)

        /**
         * Method called on response.
         * @param response received response
         */
        fun onResponse(response: String)

    }

    /**
     * Listener for catching current storage state.
     */
    interface StateListener {

        /**
         * Called on start of operation.
         */
        fun onStart()

        /**
         * Called on end of operation.
         */
        fun onFinish()

    }

    /**
     * Login of the user to the storage.
     */
    interface Session {
        fun isLoggedIn(): Boolean
        fun isValid(): Boolean
        fun logout(context: Context)
    }

    abstract fun session(): Session

    abstract fun deleteEntry(id: String): Boolean

    abstract fun createFolder(path: CloudEntry, name: String): CloudEntry

    open fun createEntry(): CloudEntry {
        // A new entry carries this storage's sourceId, the same ID the companion functions map to
        // a title, icon and implementation.
        return CloudEntry(sourceId, "", "", "")
    }

    /**
     * Progress reporting is optional; the default callback ignores every event, so callers may
     * leave it out.
     */
    abstract fun putFile(
        targetPath: CloudEntry,
        options: FileOptions,
        newName: String = "",
        callback: StorageCallback = NO_OP_CALLBACK
    ): CloudEntry

    abstract fun checkFileExists(path: CloudEntry, options: FileOptions): FileExistsResult

    abstract fun getInfo(): StorageInfo

    /**
     * The default limit of Int.MAX_VALUE puts no practical cap on the number of listed entries.
     */
    abstract fun getDirectoryContent(dir: CloudEntry, limit: Int = Int.MAX_VALUE): CloudEntry

    abstract fun getDirectoryContent(dir: CloudEntry, name: String): CloudEntry?

    abstract fun exists(path: String): Boolean

    /**
     * Download file to the provided [output].
     */
    @Throws(StorageException::class)
    abstract fun download(path: String, output: OutputStream, listener: ProgressListener?): Boolean

    /**
     * Progress listener for download.
     */
    fun interface ProgressListener {
        fun onProgress(downloadedBytes: Long, totalBytes: Long)
    }

    /**
     * Result of checkFileExists. Equality and hash cover only state and entry, because exists is
     * derived from state.
     */
    class FileExistsResult(
        val state: ExistenceState,
        val entry: CloudEntry?
    ) {
        /**
         * True for both EXISTS_NO_DIFF and EXISTS_SIZE_DIFF, so a size mismatch still counts as
         * existing.
         */
        val exists = state != ExistenceState.NOT_EXISTS

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FileExistsResult) return false

            if (state != other.state) return false
            if (entry != other.entry) return false

            return true
        }

        override fun hashCode(): Int {
            var result = state.hashCode()
            // A null entry contributes 0, keeping hashes equal for results that are equal under
            // equals.
            result = 31 * result + (entry?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "FileExistsResult(result=$state, entry=$entry)"
        }
    }

    /**
     * Enum for existence checking.
     */
    enum class ExistenceState {

        /**
         * Target file doesn't exist.
         */
        NOT_EXISTS,

        /**
         * File exists, and source file has the same properties.
         */
        EXISTS_NO_DIFF,

        /**
         * File exists, but source file differs in size.
         */
        EXISTS_SIZE_DIFF,
    }

    // INTERNAL MATTERS

    companion object {

        /**
         * Dummy implementation of [StorageCallback].
         */
        private val NO_OP_CALLBACK = object : StorageCallback {
            override fun onProgress(done: Long, total: Long) {
                // nothing to do here
            }

            override fun onFailure(call: Call) {
                // nothing to do here
            }

            override fun onResponse(response: String) {
                // nothing to do here
            }
        }

        /**
         * Check if application contains all needed keys for Dropbox and other storages.
         * @return `true` if all keys are ready for use
         */
        fun isKeyMissing(type: Int): Boolean {
            return when (type) {
                1 -> ResourceUtils.getString(R.string.dropbox_key).isNotBlank()
                2 -> true
                0 -> true
                3 -> ResourceUtils.getString(R.string.onedrive_key).isNotBlank()
                else -> true
            }
        }

        /**
         * Get title for given source.
         * @param sourceId ID of source.
         */
        fun getTitle(sourceId: Int): CharSequence? {
            // Source IDs are shared by getTitle, getIcon, createItem and createStorage: 0 local, 1
            // Dropbox, 2 Google Drive, 3 OneDrive. A new ID must be added to every one of them.
            return when (sourceId) {
                1 -> "Dropbox"
                2 -> "Google Drive"
                // Only the local storage title comes from resources; the service names are fixed
                // text.
                0 -> ResourceUtils.getString(R.string.storage_local)
                3 -> "OneDrive"
                else -> null
            }
        }

        /**
         * Get icon for given source.
         * @param sourceId     storage ID
         * @param params       optional parameters of the icon
         * @return returns drawable for given storage id
         */
        fun getIcon(sourceId: Int, params: IconParams? = null): Drawable {
            // Unknown IDs fall back to the empty placeholder drawable instead of failing.
            val iconId = when (sourceId) {
                // Only the Dropbox icon is built with a storage instance attached.
                1 -> IconBuilder.from(R.drawable.ic_dropbox)
                    .withSource(DropboxStorage.create())
                2 -> IconBuilder.from(R.drawable.ic_logo_google_drive)
                0 -> IconBuilder.from(R.drawable.ic_storage)
                3 -> IconBuilder.from(R.drawable.var_logo_onedrive)
                else -> IconBuilder.from(R.drawable.var_empty_48)
            }

            return iconId.withParams(params).toDrawable()
        }

        /**
         * Get full [StorageItem] container for given source.
         * @param sourceId     source ID
         * @return returns item for given storage id
         */
        fun createItem(sourceId: Int): StorageItem {
            return when (sourceId) {
                1 -> StorageItem.Resource(
                    iconResId = R.drawable.ic_dropbox,
                    actionComposable = { IconTints.of(DropboxStorage.create()) }
                )
                2 -> StorageItem.Resource(
                    iconResId = R.drawable.ic_logo_google_drive,
                    actionComposable = { IconTint.get() }
                )
                0 -> StorageItem.Resource(iconResId = R.drawable.ic_storage)
                3 -> StorageItem.Resource(
                    iconResId = R.drawable.var_logo_onedrive,
                    actionComposable = { IconTint.get() }
                )
                else -> StorageItem.Resource(iconResId = R.drawable.var_empty_48)
            }
        }

        /**
         * Creates storage for given type. There might be returned `null` in case that storage
         * type does not exist.
         * @param storageId ID of storage that will be return.
         */
        fun createStorage(storageId: Int): CloudStorage? {
            // Unknown IDs yield null, so callers must check the result before use.
            return when (storageId) {
                1 -> DropboxStorage()
                2 -> GoogleDriveStorage()
                0 -> LocalStorage()
                3 -> OneDriveStorage()
                else -> null
            }
        }
    }

}
