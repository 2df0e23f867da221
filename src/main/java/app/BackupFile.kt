package app

import java.io.File

/**
 * A backup file: the zip archive [BackupManager.createBackup] writes.
 */
class BackupFile(val file: File) {

    constructor(path: String) : this(File(path))

    /** Full path of the file. */
    fun path(): String = file.absolutePath

    /** Name of the file. */
    fun name(): String = file.name

    /** `true` if the file exists and can be read. */
    fun exists(): Boolean = file.isFile && file.canRead()

    override fun toString(): String = path()
}
