/*
 * Stand-in for the cloud storage services (Dropbox, Google Drive, OneDrive) under o/CloudStorage.kt
 * that a queued upload (ActionUploadStorage) writes into: no account of theirs is reached from this
 * build, so each stays signed out, finds nothing and fails every request; the upload ends with its
 * error.
 */
package o

import android.content.Context
import com.dradenia.locus.data.dataStorage.StorageException
import java.io.OutputStream

/** A cloud storage whose service is not reached: signed out, every request fails. */
abstract class SignedOutStorage(sourceId: Int) : CloudStorage(sourceId) {

    private fun fail(): Nothing = throw StorageException("not signed in")

    override fun session(): Session = object : Session {
        override fun isLoggedIn() = false
        override fun isValid() = false
        override fun logout(context: Context) {}
    }

    override fun deleteEntry(id: String): Boolean = fail()
    override fun createFolder(path: StorageEntry, name: String): StorageEntry = fail()
    override fun putFile(targetPath: StorageEntry, options: LocalFile, newName: String,
        callback: StorageCallback): StorageEntry = fail()
    override fun checkFileExists(path: StorageEntry, options: LocalFile): FileExistsResult = fail()
    override fun getInfo(): StorageInfo = fail()
    override fun getDirectoryContent(dir: StorageEntry, limit: Int): StorageEntry = fail()
    override fun getDirectoryContent(dir: StorageEntry, name: String): StorageEntry? = fail()
    override fun exists(path: String): Boolean = false
    override fun download(path: String, output: OutputStream, listener: ProgressListener?): Boolean = fail()
}

class DropboxStorage : SignedOutStorage(1) {
    companion object {
        fun create(): DropboxStorage = DropboxStorage()
    }
}

class GoogleDriveStorage : SignedOutStorage(2)

class OneDriveStorage : SignedOutStorage(3)
