package app

import android.net.Uri
import android.provider.DocumentsContract
import o.AppContext
import o.FileResolver

/**
 * A path given as a content or file URI (or a plain path), with the absolute path of the file or
 * directory it names on this device.
 */
class FilePath(private val value: String) {

    /** The absolute path, null when the URI names no local file or directory. */
    fun path(): String? {
        val uri = Uri.parse(value)
        if (uri.scheme == null) return value
        // a directory picked as a tree is resolved through the document of its root
        val document = if (uri.pathSegments.firstOrNull() == "tree") {
            DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri))
        } else uri
        return FileResolver.getFile(AppContext.get(), document)?.absolutePath
    }

    override fun toString(): String = value

    companion object {

        /** True when [uri] names a document of a documents provider. */
        fun isDocumentPath(uri: Uri): Boolean = DocumentsContract.isDocumentUri(AppContext.get(), uri)
    }
}
