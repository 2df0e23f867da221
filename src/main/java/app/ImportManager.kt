package app

import android.net.Uri

/**
 * Import of files sent by other apps. The import engine is not in this build: each call tells
 * the user and reports that nothing was imported.
 */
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
