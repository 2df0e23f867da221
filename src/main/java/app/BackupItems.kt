package app

import com.dradenia.locus.core.R
import o.AppContext
import o.PreferencesBackup
import o.ResourceUtils
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * The application's settings, as [PreferencesBackup] writes them, in one entry.
 */
class SettingsBackupItem : BackupItem() {

    override val label: String get() = ResourceUtils.getString(R.string.settings)
    override val kind: BackupCategory get() = BackupCategory.SETTINGS
    override val contentType: BackupManager.ContentType get() = BackupManager.ContentType.SETTINGS

    override fun accepts(entries: MutableList<String>): Boolean = anyMatches(entries, ENTRY)

    override fun sizeLimit(): Long = 0L

    override fun describe(): String = label

    @Throws(IOException::class)
    override fun backup(stream: ZipOutputStream, parent: File): Boolean {
        val data = PreferencesBackup.backup(AppContext.context) ?: return false
        stream.putNextEntry(ZipEntry(ENTRY))
        stream.write(data)
        stream.closeEntry()
        return true
    }

    override fun restoreEntry(stream: ZipInputStream, dataDirectory: File, entry: String): Boolean {
        saveStream(stream)
        return true
    }

    companion object {
        const val ENTRY = "settings/preferences.bin"
    }
}

/**
 * One database of the application (its file with the journal files beside it), in entries
 * under "databases/".
 */
class DatabaseBackupItem(private val dbName: String,
        override val contentType: BackupManager.ContentType) : BackupItem() {

    override val label: String get() = when (contentType) {
        BackupManager.ContentType.POINTS -> ResourceUtils.getString(R.string.points)
        else -> ResourceUtils.getString(R.string.backup_item_tracks)
    }
    override val kind: BackupCategory get() = BackupCategory.DATA

    private fun dbDir(): File = AppContext.context.getDatabasePath(dbName).parentFile!!

    override fun accepts(entries: MutableList<String>): Boolean = anyStartsWith(entries, "$DIR/$dbName")

    override fun sizeLimit(): Long = 0L

    override fun describe(): String = label

    @Throws(IOException::class)
    override fun backup(stream: ZipOutputStream, parent: File): Boolean {
        val dir = dbDir()
        dir.listFiles { f -> f.isFile && f.name.startsWith(dbName) }?.forEach { f ->
            if (!backupFile(stream, dir.parentFile!!, "$DIR/${f.name}")) {
                return false
            }
        }
        return true
    }

    override fun restoreEntry(stream: ZipInputStream, dataDirectory: File, entry: String): Boolean {
        val target = File(dbDir(), entry.substring(DIR.length + 1))
        if (!isInside(dbDir(), target)) return false
        restoreFile(stream, target)
        return true
    }

    companion object {
        const val DIR = "databases"
    }
}

/**
 * The projects folder of the application's root.
 */
class ProjectsBackupItem : BackupItem() {

    override val label: String get() = ResourceUtils.getString(R.string.projects)
    override val kind: BackupCategory get() = BackupCategory.DATA
    override val contentType: BackupManager.ContentType get() = BackupManager.ContentType.PROJECTS

    override fun accepts(entries: MutableList<String>): Boolean = anyStartsWith(entries, "$DIR/")

    override fun sizeLimit(): Long = 0L

    override fun describe(): String = label

    @Throws(IOException::class)
    override fun backup(stream: ZipOutputStream, parent: File): Boolean =
        backupDirectory(stream, parent, DIR)

    override fun restoreEntry(stream: ZipInputStream, dataDirectory: File, entry: String): Boolean {
        val target = File(dataDirectory, entry)
        if (!isInside(dataDirectory, target)) return false
        restoreFile(stream, target)
        return true
    }

    companion object {
        const val DIR = "projects"
    }
}

private fun isInside(dir: File, target: File): Boolean =
    target.canonicalPath.startsWith(dir.canonicalPath + File.separator)
