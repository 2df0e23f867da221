package o

import android.app.Activity
import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import common.SourceNames
import common.StorageEntry
import java.io.File

/**
 * A storage that the file browser's pages list ([type], as SourceNames' ids): the connection to it
 * and whether it is offered ([config]). The device's storage (0) lists its folders; the cloud
 * storages go through [CloudStorageConnection].
 */
class StorageFactory private constructor(val type: Int, val connection: Connection, val config: Config) {

    /** Result of a [Connection.reconnect]. */
    interface Listener {
        fun onFailed()
        fun onConnected()
    }

    /** Connection to a storage. */
    interface Connection {
        fun requiresLogin(): Boolean
        fun isLoggedIn(): Boolean
        fun reconnect(listener: Listener)
        /** Shows the storage's sign-in in [panel]. */
        fun showLoginForm(act: Activity, panel: BottomPanel)
        fun logout()
        /** Top folder of the storage. */
        fun rootEntry(): StorageEntry
        /** Files and folders in [folder]; a StorageException where it can't be listed. */
        fun list(folder: StorageEntry): List<StorageEntry>
        fun createDirectory(folder: StorageEntry, name: String): StorageEntry
        /** The [entries] as files of this device. */
        fun download(entries: Array<StorageEntry>): Array<StorageEntry>
    }

    class Config(val isEnabled: Boolean)

    /** The device's storage. */
    private object LocalConnection : Connection {
        override fun requiresLogin() = false
        override fun isLoggedIn() = true
        override fun reconnect(listener: Listener) = listener.onConnected()
        override fun showLoginForm(act: Activity, panel: BottomPanel) {}
        override fun logout() {}
        override fun rootEntry(): StorageEntry = StorageEntry.fromPath(AppInfo.getRootDir().absolutePath)

        override fun list(folder: StorageEntry): List<StorageEntry> {
            val files = File(folder.absolutePath).listFiles() ?: throw StorageException(folder.path)
                .apply { errorCode = if (File(folder.absolutePath).exists()) StorageException.getCodeInvalidPath() else 404 }
            return files.map { f ->
                folder.child(f.name, f.isDirectory).also {
                    it.size = f.length()
                    it.modified = f.lastModified()
                }
            }
        }

        override fun createDirectory(folder: StorageEntry, name: String): StorageEntry {
            val dir = File(folder.absolutePath, name)
            if (!dir.mkdirs() && !dir.isDirectory) {
                throw StorageException(dir.path)
            }
            return folder.child(name, true)
        }

        override fun download(entries: Array<StorageEntry>) = entries
    }

    companion object {

        fun create(source: Int): StorageFactory? = when (source) {
            0 -> StorageFactory(0, LocalConnection, Config(true))
            1, 2, 3 -> StorageFactory(source, CloudStorageConnection(source), Config(false))
            else -> null
        }

        fun getIcon(source: Int): Int = if (source == 0) R.drawable.ic_storage else R.drawable.ic_folder_external

        fun getName(source: Int): String? = SourceNames.getName(source)?.toString()
    }
}
