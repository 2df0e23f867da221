package o

import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Intents that offer a file to other apps. */
object FileIntents {

    /**
     * Intent with [action] for [file], offered through the app's file provider with its type (as
     * a stream for ACTION_SEND, as data otherwise); null when the provider can't offer the file.
     */
    @JvmStatic
    fun createSendIntent(action: String, file: File): Intent? {
        val context = AppContext.context
        val uri = try {
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        } catch (e: Exception) {
            return null
        }
        val intent = Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val type = IntentHelper.getMimeType(file.absolutePath)
        if (action == Intent.ACTION_SEND) {
            intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri)
        } else {
            intent.setDataAndType(uri, type)
        }
        return intent
    }
}
