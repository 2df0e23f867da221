package o

import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Backup of map files: copies maps and their side files into the app's backup folder, under the
 * folder the maps have in the app's data ("maps", "mapsVector/<sub folder>"), so they can be put
 * back at the same place.
 */
object MapFilesExport {

    /**
     * Copies [files] into the folder [target] of the backup folder, in the background; the user
     * is told when it is done or failed.
     */
    fun export(activity: AppActivity, files: List<FileEntry>, target: String) {
        val backupDir = FolderPaths.dirOf(PrefsRegistry.dirBackup)
        val targetDir = File(backupDir, target)
        Thread {
            val done = try {
                targetDir.mkdirs()
                for (entry in files) {
                    val src = entry.file
                    if (src.isDirectory) {
                        FileUtils2.copyDirectory(src, File(targetDir, src.name))
                    } else {
                        FileUtils2.copyFile(src, File(targetDir, src.name))
                    }
                }
                true
            } catch (e: Exception) {
                app.Logger4.e(e, "MapFilesExport", "export($files, $target)")
                false
            }
            Handler(Looper.getMainLooper()).post {
                if (activity.isFinishing) return@post
                if (done) Notifier.showDone() else Notifier.showGenericError()
            }
        }.start()
    }
}
