package o

import android.app.Activity
import com.dradenia.locus.data.dataStorage.StorageException
import common.StorageEntry

/**
 * Stand-in for the cloud storages' services (Dropbox, Google Drive, OneDrive) of the file browser's
 * storage pages: no sign-in is reached here, so the storage stays signed out and each request fails.
 */
class CloudStorageConnection(private val source: Int) : StorageFactory.Connection {
    override fun requiresLogin() = true
    override fun isLoggedIn() = false
    override fun reconnect(listener: StorageFactory.Listener) = listener.onFailed()
    override fun showLoginForm(act: Activity, panel: BottomPanel) {}
    override fun logout() {}
    override fun rootEntry() = StorageEntry(source, "/", "", true)
    override fun list(folder: StorageEntry): List<StorageEntry> = throw StorageException("not signed in")
    override fun createDirectory(folder: StorageEntry, name: String): StorageEntry = throw StorageException("not signed in")
    override fun download(entries: Array<StorageEntry>): Array<StorageEntry> = throw StorageException("not signed in")
}
