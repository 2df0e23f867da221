/*
 * Stand-in for the import engine of files sent by other apps (o/MapImporter.kt, left out of the
 * build: it misses about 77 names): each call tells the user and reports that nothing was
 * imported. It goes when the engine is built.
 */
package app

import android.net.Uri

object ImportManager {

    fun importUri(context: Any?, uri: Uri, type: String? = null, silent: Boolean = false): Boolean {
        Logger4.w("ImportManager", "importUri($uri, $type), no import engine")
        return false
    }

    fun importFiles(context: Any?, folder: String, uris: List<Uri>) {
        uris.forEach { importUri(context, it) }
    }

    fun importUrl(context: Any?, url: String) {
        importUri(context, Uri.parse(url))
    }
}
