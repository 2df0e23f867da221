package app

import o.AppCore
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * Content of a backup file: the names of its entries, the registered [BackupItem]s they belong
 * to and which of them are selected for a restore (all that are in the file, at first).
 */
class BackupContent() {

    private var file: BackupFile? = null

    private val entries = mutableListOf<String>()

    private val selected = mutableSetOf<BackupItem>()

    constructor(file: BackupFile) : this() {
        open(file)
    }

    /**
     * Load the content from [data]: the path of the backup file, as UTF-8 text.
     */
    @Throws(IOException::class)
    fun load(data: ByteArray) {
        val path = String(data, Charsets.UTF_8).trim()
        if (path.isEmpty()) {
            throw IOException("no backup file given")
        }
        open(BackupFile(path))
    }

    /** The backup file of this content, `null` if none is loaded. */
    fun backupFile(): BackupFile? = file

    /**
     * `true` if the file is a readable zip archive with entries that a registered item restores.
     */
    fun isValid(): Boolean = file?.exists() == true && items().isNotEmpty()

    /** Names of the archive's entries. */
    fun entries(): List<String> = entries

    /** Registered items whose entries are in the file. */
    fun items(): List<BackupItem> = AppCore.backupRegistry().items().filter { contains(it) }

    /** `true` if the file has entries of [item]. */
    fun contains(item: BackupItem): Boolean = item.accepts(entries.toMutableList())

    /** Select or deselect [item] for the restore. */
    fun setSelected(item: BackupItem, select: Boolean) {
        if (select) selected.add(item) else selected.remove(item)
    }

    /** `true` if [item] is selected for the restore. */
    fun isSelected(item: BackupItem): Boolean = item in selected

    /**
     * Write the entries of the selected items back under [dataDir].
     *
     * @return `true` if every entry of a selected item was restored
     */
    @Throws(IOException::class)
    fun restoreSelected(dataDir: File): Boolean {
        val source = file ?: return false
        var ok = true
        ZipInputStream(FileInputStream(source.file)).use { zis ->
            while (true) {
                val entry = zis.nextEntry ?: break
                if (entry.isDirectory) {
                    continue
                }
                val item = selected.firstOrNull { it.accepts(mutableListOf(entry.name)) }
                if (item != null && item.canRestore(dataDir)) {
                    if (!item.restoreEntry(zis, dataDir, entry.name)) {
                        ok = false
                    }
                }
                zis.closeEntry()
            }
        }
        return ok
    }

    private fun open(backup: BackupFile) {
        file = backup
        entries.clear()
        selected.clear()
        if (!backup.exists()) {
            return
        }
        try {
            ZipFile(backup.file).use { zip ->
                for (e in zip.entries()) {
                    if (!e.isDirectory) entries.add(e.name)
                }
            }
        } catch (e: IOException) {
            Logger4.e(e, "BackupContent", "open($backup)")
            entries.clear()
        }
        selected.addAll(items())
    }
}
