package o

import java.io.File

/**
 * Folder the content of the backup is exported to: the one last used, else the app's export
 * folder.
 */
object StorageProvider {

    private const val KEY_PATH = "KEY_S_BACKUP_CONTENT_PATH"

    /** Folder of the last content export, or the app's export folder. */
    val defaultStorage: ExportParams
        get() = ExportParams(ExportParams.MODE_DIR, AppSettings.getString(KEY_PATH)
                ?: FolderPaths.dirOf(PrefsRegistry.dirExport).path)

    /** Remember [params] as the folder of the next content export. */
    fun setPath(params: ExportParams) {
        AppSettings.putString(KEY_PATH, params.path)
    }
}
