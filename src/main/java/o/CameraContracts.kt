package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.FileProvider
import java.io.File

/**
 * Contracts of the camera app.
 */
object CameraContracts {

    /**
     * Takes a photo with the camera app into the given file; the result is true when the camera
     * app saved one. Without a camera app (or a file provider to hand it the file) the result is
     * false at once.
     */
    class TakePhoto : ActivityResultContract<File, Boolean>() {

        override fun createIntent(context: Context, input: File): Intent =
                captureIntent(context, input) ?: Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        override fun getSynchronousResult(context: Context, input: File): SynchronousResult<Boolean>? =
                if (captureIntent(context, input) == null) SynchronousResult(false) else null

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
                resultCode == Activity.RESULT_OK

        // the camera's intent writing into [file], null when no camera app takes it
        private fun captureIntent(context: Context, file: File): Intent? {
            val uri = try {
                FileProvider.getUriForFile(context, context.packageName + ".provider", file)
            } catch (e: IllegalArgumentException) {
                return null
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            return intent.takeIf { it.resolveActivity(context.packageManager) != null }
        }
    }
}
