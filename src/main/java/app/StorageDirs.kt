package app
import o.AppInfo

import java.io.File

/**
 * Folders of the application's data under its root folder ([AppInfo.DIR_EXT]).
 */
object StorageDirs {

    /** Kind of data a folder holds. */
    enum class DirType(val path: String) {
        /** Voices of the navigation (their .vif files and unpacked sounds). */
        NAV_AUDIO("data/nav_audio/"),

        /** Dashboard files that the main screen shows. */
        DASHBOARDS("data/dashboards/")
    }

    /** Folder of [type] data. */
    fun getDirectory(type: DirType): File = File(AppInfo.DIR_EXT + type.path)
}
