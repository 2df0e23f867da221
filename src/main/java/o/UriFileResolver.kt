/*
 * Maps a Uri to a File only when it passes the isLocalFile checks and returns null otherwise. The
 * override casts its untyped input to Uri and delegates to resolve.
 */
package o

import android.content.ContentResolver
import android.net.Uri
import java.io.File

class UriFileResolver : version {

    override fun `MediaBrowserCompat$CustomActionResultReceiver`(input: Any, options: rekey): Any? {
        return resolve(input as Uri, options)
    }

    fun resolve(uri: Uri, options: rekey): File? {
        // Ignore any uris which aren't file uris.
        if (!uri.isLocalFile) return null

        // isLocalFile lets through only the file scheme or no scheme. A file Uri uses its path,
        // and a Uri with no scheme uses its whole string, such as "/sdcard/a.png".
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path?.let(::File)
            else -> File(uri.toString())
        }
    }

    private val Uri.isLocalFile: Boolean
        get() {
            if (column_int.read(this)) {
                return false
            }

            // Empty or 'file' scheme.
            val scheme = scheme
            if (scheme != null && scheme != ContentResolver.SCHEME_FILE) {
                return false
            }

            // Absolute path on the filesystem.
            if (!(path ?: "").startsWith('/')) {
                return false
            }

            if (column_int.RemoteActionCompatParcelizer(this) == null) {
                return false
            }

            return true
        }
}
