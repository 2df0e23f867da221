package o

import app.Logger4
import com.dradenia.locus.core.R
import java.io.File

/** Files the map's layers draw (images placed on the map, see ScaledImageLayer). */
object MapFiles {

    /** The file at [path] exists and is a file. */
    @JvmStatic
    fun exists(path: String?): Boolean = path != null && File(path).isFile

    /**
     * The file [name] of a layer is missing at [path]: logged, and with [notify] the user is told.
     */
    @JvmStatic
    fun handleMissing(name: String, path: String?, notify: Boolean) {
        Logger4.w("MapFiles", "handleMissing($name, $path), file is missing")
        if (notify) {
            ToastHelper.show(ResourceUtils.getString(R.string.map_file_missing, name))
        }
    }
}
