package o

import android.content.Context
import android.net.Uri

/**
 * There is no return value, so open has to deal with any failure itself.
 */
interface FileOpener {

    /**
     * Open file defined by [uri].
     * @param context current context
     * @param uri location of the file
     */
    fun open(context: Context, uri: Uri)

    companion object {
        /** Opens [file] in an app that shows its type (offered through the app's file provider). */
        fun open(context: Context, file: java.io.File) = IntentHelper.viewFile(context, file)

        /** Opens [url] in an app that handles it; a failure is shown as an error. */
        fun openUrl(context: Context, url: String) {
            try {
                context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                Notifier.showError(e.message ?: url)
            }
        }
    }
}
