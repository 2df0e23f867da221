package o

import app.AppInfo
import java.io.File

/**
 * The running application, with the folders it keeps its files in.
 */
class App private constructor() {

    /**
     * The folder of the log files, `logs` under the application's root folder (beside the crash
     * reports of [CrashReporterImpl]); made when missing.
     */
    fun logDir(): File {
        val dir = File(AppInfo.ensureRootDir(AppContext.context), LOG_DIR)
        dir.mkdirs()
        return dir
    }

    companion object {

        /** Folder of the log files, relative to the application's root folder. */
        const val LOG_DIR = "logs"

        /** The application. */
        @JvmStatic
        val instance: App = App()
    }
}
