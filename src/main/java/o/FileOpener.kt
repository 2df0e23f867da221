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
}
