package app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Intents of the camera app that write what they take into a given file.
 */
object CaptureIntentFactory {

    /**
     * An intent of [action] (MediaStore.ACTION_IMAGE_CAPTURE or ACTION_VIDEO_CAPTURE) whose output
     * is [file]; with [grantWrite] the camera app may write to it. The file is handed over through
     * the app's file provider, or as a file URI when the provider does not serve it.
     */
    fun createIntent(context: Context, action: String, file: File, grantWrite: Boolean): Intent {
        val uri = try {
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        } catch (e: Exception) {
            Uri.fromFile(file)
        }
        val intent = Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        if (grantWrite) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        return intent
    }
}
