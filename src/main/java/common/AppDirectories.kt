package common

import java.io.File

/** Folders of the app on the device. */
object AppDirectories {

    /** The app's root folder, where the file browser starts. */
    fun defaultDirectory(): File? = o.AppInfo.getRootDir()
}
