package o

import java.io.File

/**
 * Root folder of the application's data: the app's own folder on the external storage, or its
 * internal files folder when there is none.
 */
object StorageRoot {

    val root: File
        get() {
            val ctx = AppContext.get()
            return ctx.getExternalFilesDir(null) ?: ctx.filesDir
        }
}
