package app
import o.AppInfo

import o.AppContext

/**
 * Storage of the application's data.
 */
object StorageManager {

    /**
     * Prepare the root folder of the application.
     */
    fun init() {
        AppInfo.ensureRootDir(AppContext.context)
    }
}
