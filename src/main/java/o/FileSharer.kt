package o

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import app.Logger4
import java.io.File

/**
 * Offers a file to other apps.
 */
object FileSharer {

    /** Offers the image [file] to the apps that take one (a chooser). */
    fun share(activity: Activity, file: File) {
        try {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
            val send = Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(send, null))
        } catch (e: Exception) {
            Logger4.e(e, "FileSharer", "share($file)")
            ErrorLogger.showError()
        }
    }
}
