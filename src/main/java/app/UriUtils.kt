/*
 * Classifies URIs by scheme and provider authority and reads a file's name and MIME type from a
 * content query. getItemMetadata opens the cursor and hands it to the private column readers.
 * Those readers rely on getColumnString, which maps missing or blank columns to "", so they can
 * fall through to the next column.
 */
package app

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import app.DocumentPicker as DocumentReader
import o.MimeTypes
import o.PathUtils

public object UriUtils {

    public fun isContentUri(uri: Uri): Boolean {
        return uri.scheme == "content"
    }

    public fun isContentUri(path: String): Boolean {
        val uri = Uri.parse(path)
        return isContentUri(uri)
    }

    public fun isFileUri(uri: Uri): Boolean {
        return uri.scheme == "file"
    }

    public fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    public fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    public fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" ==
                uri.authority
    }

    /**
     * Returns an Entry built from the first row of the query. If any exception is thrown, it logs
     * it and returns null instead.
     */
    public fun getItemMetadata(context: Context, uri: Uri): DocumentReader.Entry? {
        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(uri, null, null, null, null)

            // A null or empty cursor is not treated as an error: the result is an Entry with empty
            // name and MIME type.
            if (cursor == null || !cursor.moveToFirst()) {
                return DocumentReader.Entry(uri, "", "")
            }

            val name = getFileName(cursor)
            val mimeType = getMimeType(cursor)

            DocumentReader.Entry(uri, name, mimeType)
        } catch (e: Exception) {
            val config = LogCategory.default
            // Logs only when the default category's minimum priority is at or below ERROR. The
            // method returns null whether or not the error is logged.
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e,
                    LogFormatter.format(config, null),
                    "getItemMetadata($context, $uri)"
                )
            }
            null
        } finally {
            // Runs on every path, including the early return and the exception, so the cursor is
            // always closed.
            if (cursor != null) {
                closeQuietly(cursor)
            }
        }

    }

    /**
     * Tries the "path" column, then DATA, then the display name, and returns the first non-blank
     * one. The first two are passed through PathUtils.normalize before the check.
     */
    private fun getFileName(cursor: Cursor): String {
        val path = PathUtils.normalize(getColumnString(cursor, "path"))
        path.takeIf(String::isNotBlank)?.let { return it }

        val filePath = PathUtils.normalize(getColumnString(cursor, MediaStore.MediaColumns.DATA))
        filePath.takeIf(String::isNotBlank)?.let { return it }

        val lastSegment = getColumnString(cursor, DocumentsContract.Document.COLUMN_DISPLAY_NAME)

        lastSegment.takeIf(String::isNotBlank)?.let { return it }

        return ""
    }

    /**
     * A non-blank MIME_TYPE column wins. Otherwise the type is derived from the DATA path, and ""
     * is returned when both are blank.
     */
    private fun getMimeType(cursor: Cursor): String {
        getColumnString(cursor, MediaStore.MediaColumns.MIME_TYPE).takeIf(String::isNotBlank)?.let { return it }

        val filePath = getColumnString(cursor, MediaStore.MediaColumns.DATA)

        if (filePath.isNotBlank()) {
            return MimeTypes.getMimeType(filePath)
        }

        return ""
    }


    public fun getColumnString(cursor: Cursor, name: String): String {
        val index = cursor.getColumnIndex(name)
        if (index >= 0) {
            val value = cursor.getString(index)
            if (!value.isNullOrBlank()) {
                // Strips every character at or below a space from both ends. For example, "
                // a.txt\n" becomes "a.txt".
                return value.trim { it <= ' ' }
            }
        }
        return ""
    }
}
