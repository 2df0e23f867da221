package app
import o.AppInfo

import androidx.work.ExistingPeriodicWorkPolicy
import com.dradenia.locus.features.backup.BackupServiceWorker
import o.AppSettings
import o.BooleanPreferenceBase
import o.FileUtils2
import o.FolderPaths
import o.LongPreference
import o.PrefsRegistry
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipOutputStream

/**
 * Backups of the application's data (written from the callers of BackupViewModel,
 * BackupServiceWorker and BackupItem): the settings of the automatic and the manual backup, the
 * making of a backup file (a zip archive of the entries the [BackupItem]s write) and the restore
 * of the selected content of a backup file.
 */
object BackupManager {

    /**
     * Types of content a backup can hold; each [BackupItem] belongs to one of them.
     */
    enum class ContentType {
        SETTINGS,
        POINTS,
        TRACKS,
        PROJECTS
    }

    private const val KEY_AUTO_TYPES = "KEY_S_BACKUP_AUTO_TYPES"
    private const val KEY_AUTO_DIR = "KEY_S_BACKUP_AUTO_DIR"
    private const val KEY_MANUAL_TYPES = "KEY_S_BACKUP_MANUAL_TYPES"
    private const val KEY_MANUAL_DIR = "KEY_S_BACKUP_MANUAL_DIR"

    private val repeatPref = LongPreference("KEY_I_BACKUP_AUTO_REPEAT", 7L)
    private val keepCountPref = LongPreference("KEY_I_BACKUP_AUTO_KEEP", 5L)

    /** Automatic backups on or off. */
    fun autoBackupEnabled(): BooleanPreferenceBase = PrefsRegistry.autoBackupEnabled

    /** Content types of the automatic backup (all by default). */
    fun autoBackupTypes(): List<ContentType> = readTypes(KEY_AUTO_TYPES)

    /** Interval of the automatic backup, in days. */
    fun autoBackupRepeat(): LongPreference = repeatPref

    /** How many automatic backups are kept. */
    fun autoBackupKeepCount(): LongPreference = keepCountPref

    /** Folder the automatic backups are copied to, `null` for the default backup folder only. */
    fun autoBackupDir(): File? = readDir(KEY_AUTO_DIR)

    /** Content types of the manual backup (all by default). */
    fun manualBackupTypes(): List<ContentType> = readTypes(KEY_MANUAL_TYPES)

    /** Folder the manual backups are copied to, `null` for the default backup folder only. */
    fun manualBackupDir(): File? = readDir(KEY_MANUAL_DIR)

    fun setManualBackupTypes(types: List<ContentType>) {
        AppSettings.putString(KEY_MANUAL_TYPES, types.joinToString(",") { it.name })
    }

    fun setManualBackupDir(dir: File?) {
        AppSettings.putString(KEY_MANUAL_DIR, dir?.absolutePath)
    }

    /**
     * Store the settings of the automatic backup.
     */
    fun setAutoBackup(enabled: Boolean, types: List<ContentType>, repeat: Int, keepCount: Int, dir: File?) {
        autoBackupEnabled().setValue(enabled)
        AppSettings.putString(KEY_AUTO_TYPES, types.joinToString(",") { it.name })
        repeatPref.setValue(repeat.toLong())
        keepCountPref.setValue(keepCount.toLong())
        AppSettings.putString(KEY_AUTO_DIR, dir?.absolutePath)

        // the worker of the automatic backup follows the new settings
        BackupServiceWorker.setupWorker(ExistingPeriodicWorkPolicy.UPDATE)
    }

    /**
     * Default folder of the backups: the backup folder under the application's root.
     */
    fun backupDir(): File = FolderPaths.dirOf(PrefsRegistry.dirBackup)

    /**
     * Folder the entries of the backup are relative to: the application's root.
     */
    fun dataDir(): File = AppInfo.ensureRootDir(o.AppContext.context)

    /**
     * Write a backup file named [name] with the entries of [items] into the default backup folder.
     * [auto] marks a backup made by the automatic backup. [progress] gets the index of the item
     * that is being written and its label.
     *
     * @return the backup file, `null` when it could not be written
     */
    fun createBackup(name: String, items: List<BackupItem>, auto: Boolean,
            progress: (Int, String) -> Unit): BackupFile? {
        val dir = backupDir()
        FileUtils2.ensureDirectory(dir)
        val target = File(dir, (if (auto) AUTO_PREFIX else "") + name + EXTENSION)
        try {
            ZipOutputStream(FileOutputStream(target)).use { zos ->
                val dataDir = dataDir()
                items.forEachIndexed { index, item ->
                    progress(index, item.label)
                    if (!item.backup(zos, dataDir)) {
                        throw IOException("backup of '${item.label}' failed")
                    }
                }
            }
        } catch (e: IOException) {
            Logger4.e(e, "BackupManager", "createBackup($name)")
            target.delete()
            return null
        }
        return BackupFile(target)
    }

    /**
     * Copy [file] into [dir]; [move] deletes the source after the copy.
     */
    fun copyToDirectory(file: BackupFile, move: Boolean, dir: File): Boolean {
        FileUtils2.ensureDirectory(dir)
        val dest = File(dir, file.name())
        if (dest.absolutePath == file.file.absolutePath) {
            return true
        }
        file.file.copyTo(dest, true)
        if (move) {
            file.file.delete()
        }
        return true
    }

    /**
     * Restore the selected items of [content] into the application.
     *
     * @return `true` when all selected entries were restored
     */
    fun restore(content: BackupContent): Boolean {
        return try {
            content.restoreSelected(dataDir())
        } catch (e: IOException) {
            Logger4.e(e, "BackupManager", "restore(${content.backupFile()})")
            false
        }
    }

    /**
     * Backup files of the automatic backup in the default folder, newest first.
     */
    fun autoBackupFiles(): List<File> = backupDir().listFiles { f ->
        f.isFile && f.name.startsWith(AUTO_PREFIX) && f.name.endsWith(EXTENSION)
    }?.sortedByDescending { it.lastModified() } ?: emptyList()

    private fun readTypes(key: String): List<ContentType> {
        val stored = AppSettings.getString(key) ?: return ContentType.values().toList()
        return stored.split(",").mapNotNull { n -> ContentType.values().firstOrNull { it.name == n } }
    }

    private fun readDir(key: String): File? =
        AppSettings.getString(key)?.takeIf { it.isNotEmpty() }?.let { File(it) }

    /** Name start of the files of the automatic backup. */
    const val AUTO_PREFIX = "auto_"

    /** Extension of backup files. */
    const val EXTENSION = ".zip"
}
