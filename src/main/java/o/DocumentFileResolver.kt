/*
 * Resolves Android content, document and tree URIs into DocumentHandle objects and, where it can,
 * into absolute filesystem paths. findDocumentFile tries a MIME-type lookup, then a reflectively
 * built tree handle, then DocumentHandle.fromUri, and keeps the first result that reports itself
 * valid. getFullPath sorts URIs by provider (external storage, downloads, media, plain content,
 * file) and reads the `_data` column through a shared content-resolver query helper. For external
 * volumes it cannot map by name, it finds a local directory whose file matches the URI's
 * modification time and size or leading bytes. Two Activity extensions open the system tree
 * picker, optionally at a starting folder.
 */
package o

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.util.Arrays
import app.Logger4

object DocumentFileResolver {

    /**
     * Returns null for a null URI. For document URIs each of the three strategies must pass
     * isValid() before it is accepted, so an invalid result falls through to the next one. Tree
     * URIs that are not document URIs get a tree handle with no validity check, and any other URI
     * yields null.
     */
    fun findDocumentFile(uri: Uri?): DocumentHandle? {
        if (uri == null) {
            LogCategory.default.apply {
                if (minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(this, null), "createDocument(null), invalid `uri` parameter")
                }
            }
            return null
        }

        return if (DocumentsContract.isDocumentUri(EventNode.context(), uri)) {
            findDirectoryDocument(uri)
                ?.takeIf { it.isValid() }
                ?: newTreeDocumentFile(uri)
                ?.takeIf { it.isValid() }
                ?: DocumentHandle.fromUri(EventNode.context(), uri)
                    ?.takeIf { it.isValid() }
        } else {
            if (uri.isTreeUri()) {
                newTreeDocumentFile(uri)
            } else null
        }
    }

    private fun Uri.isTreeUri(): Boolean {
        val segments = pathSegments
        // A tree URI has a path like /tree/<treeId>, so it needs at least two segments with "tree"
        // first.
        if (segments.size >= 2 && "tree" == segments[0]) {
            return true
        }
        return false
    }

    /**
     * The document check comes first because a document URI built under a tree also starts with
     * "tree"; preferring its document id keeps the specific document rather than the tree root.
     */
    private fun Uri.getDocumentIdOrTreeId(): String? = when {
        DocumentsContract.isDocumentUri(EventNode.context(), this) -> DocumentsContract.getDocumentId(this)
        this.isTreeUri() -> DocumentsContract.getTreeDocumentId(this)
        else -> null
    }

    /**
     * Directories (MIME type vnd.android.document/directory) become tree handles and anything else
     * goes to DocumentHandle.fromUri. A missing MIME row or a query failure gives null, and the
     * failure is logged.
     */
    private fun findDirectoryDocument(uri: Uri): DocumentHandle? {
        try {
            uri.queryMimeType()?.let {
                return if (it == "vnd.android.document/directory") {
                    newTreeDocumentFile(uri)
                } else {
                    DocumentHandle.fromUri(EventNode.context(), uri)
                }
            }
        } catch (e: Exception) {
            LogCategory.default.apply {
                if (minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(this, null), "createDocumentMimeType($uri)")
                }
            }
        }
        return null
    }

    private fun newTreeDocumentFile(uri: Uri): DocumentHandle? {
        try {
            // Builds the handle by reflection from a non-public constructor taking (parent
            // DocumentHandle, Context, Uri), passing a null parent. Any failure, including a
            // failed cast to DocumentHandle, is logged and gives null.
            val constructor = Class.forName("o.setDragged")
                .getDeclaredConstructor(DocumentHandle::class.java, Context::class.java, Uri::class.java)
            constructor.isAccessible = true
            val handle = constructor.newInstance(
                null,
                EventNode.context(),
                DocumentsContract.buildDocumentUriUsingTree(uri, uri.getDocumentIdOrTreeId()),
            )
            return handle as DocumentHandle
        } catch (e: Exception) {
            LogCategory.default.apply {
                if (minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(this, null), "createDocumentFromTreeUri($uri)")
                }
            }
        }
        return null
    }

    /**
     * Returns null and logs a warning whenever no branch produces a path, including a blank
     * downloads id or a URI of no known kind.
     */
    fun getFullPath(uri: Uri): String? {
        if (uri.isTreeUri() || DocumentsContract.isDocumentUri(EventNode.context(), uri)) {
            if (UriKind.isExternalStorageDocument(uri)) {
                val documentId = uri.getDocumentIdOrTreeId() ?: ""
                // Document ids look like "<volume>:<relative path>". For example
                // "primary:Download/a.txt" gives "<external storage dir>/Download/a.txt", and
                // "1234-ABCD:Music" gives "/storage/1234-ABCD/Music" when BuilderEntity.enabled is
                // set and Formatter.isMounted accepts the volume.
                val split = documentId.split(":").toTypedArray()
                val type = split[0]
                return if (split.size == 1) {
                    // An id with no colon names a volume root, so the "DIR_EMPTY" marker asks for
                    // the root directory itself.
                    handleNonPrimaryExternalVolume(uri, "DIR_EMPTY")
                } else if (TextMatch.matches(type, "primary")) {
                    "${Environment.getExternalStorageDirectory()}/${split[1]}"
                } else if (BuilderEntity.enabled && Formatter.isMounted(type)) {
                    "/storage/$type/${split[1]}"
                } else {
                    handleNonPrimaryExternalVolume(uri, split[1])
                }
            } else if (UriKind.isDownloadsDocument(uri)) {
                val id = uri.getDocumentIdOrTreeId()
                if (!id.isNullOrBlank()) {
                    // A "raw:" id already carries the filesystem path after the prefix. Any other
                    // id is treated as a numeric row id in the public downloads table, and a
                    // non-numeric id is logged and gives null.
                    return if (id.startsWith("raw:")) {
                        id.replaceFirst("raw:".toRegex(), "")
                    } else {
                        try {
                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id).toLong()).queryData()
                        } catch (e: Exception) {
                            LogCategory.default.apply {
                                if (minPriority.priority <= LogLevel.ERROR.priority) {
                                    Logger4.e(e, LogFormatter.format(this, null), "Downloads provider returned unexpected uri $uri")
                                }
                            }
                            null
                        }
                    }
                }
            } else if (UriKind.isMediaDocument(uri)) {
                val documentId = uri.getDocumentIdOrTreeId() ?: ""
                val split = documentId.split(":").toTypedArray()
                val fileType = split[0]
                val contentUri = when (fileType) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> null
                } ?: return null // Don't know how to handle this media type, return null.
                // Media ids look like "image:42"; the number after the colon selects the row by
                // _id in the matching MediaStore collection.
                return contentUri.queryData("_id=?", arrayOf(split[1]))
            }
        } else if (UriKind.isContentUri(uri)) {
            return uri.queryData()
        } else if (UriKind.isFileUri(uri)) {
            return uri.getPath()
        }

        LogCategory.default.apply {
            if (minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(this, null), "getFullPath(${describe(uri)}), unable to find valid absolute path")
            }
        }

        return null
    }

    private fun Uri.queryData(selection: String? = null, selectionArgs: Array<String>? = null): String? = queryColumn("_data", selection, selectionArgs)

    private fun Uri.queryMimeType(selection: String? = null, selectionArgs: Array<String>? = null): String? = queryColumn("mime_type", selection, selectionArgs)

    /**
     * Reads only the first row; a null cursor or an empty result gives null. getColumnIndexOrThrow
     * throws if the provider lacks the column, and that exception reaches the caller. The cursor
     * is closed in every case.
     */
    private fun Uri.queryColumn(column: String, selection: String? = null, selectionArgs: Array<String>? = null): String? {
        val projection = arrayOf(column)
        var cursor: Cursor? = null
        try {
            cursor = EventNode.context()
                .contentResolver
                .query(this, projection, selection, selectionArgs, null)
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }

            return cursor.getString(cursor.getColumnIndexOrThrow(column))
        } finally {
            cursor?.let { IoUtils.close(it) }
        }
    }

    /**
     * Finds where a URI's file lives on local storage by matching it against the candidate roots
     * from Formatter.directories. An exact file is matched directly; for a directory the parent of
     * a matching child is returned.
     */
    private fun handleNonPrimaryExternalVolume(uri: Uri, relativePath: String): String? {
        if (relativePath.isBlank()) {
            LogCategory.default.apply {
                if (minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(this, null), "handleNonPrimaryExternalVolume($uri, $relativePath), invalid relative path")
                }
            }
            return null
        }

        var innerRelativePath: String = relativePath
        // "DIR_EMPTY" maps to an empty relative path, and a trailing slash is dropped so that
        // joining with "/" + name does not produce "//".
        if ("DIR_EMPTY" == innerRelativePath) {
            innerRelativePath = ""
        } else if (innerRelativePath.endsWith("/")) {
            innerRelativePath = innerRelativePath.substring(0, innerRelativePath.length - 1)
        }

        val uriStr = uri.toString()

        val currentFile = UriFile(uriStr)
        if (currentFile.isExact()) {
            searchForFileInRoot(currentFile, innerRelativePath)?.let { return it.absolutePath }
        } else if (currentFile.hasChildren()) {
            for (child in currentFile.children()) {
                if (child.isExact()) {
                    searchForFileInRoot(child, innerRelativePath + "/" + child.name())?.let { return it.parent }
                }
            }

            // Probe with a temporary child file to locate the directory, then remove it
            var tempChild: UriFile? = null
            try {
                val tempName = System.currentTimeMillis().toString()
                tempChild = currentFile.child("$tempName.tmp")
                // Used only when no existing child matched. A fresh timestamp-named file gives a
                // known relative path to search for, and the finally block deletes it even when
                // the search returns early.
                searchForFileInRoot(tempChild, "$innerRelativePath/$tempName.tmp")?.let { return it.parent }
            } finally {
                tempChild?.delete()
            }
        }
        return null
    }

    private fun searchForFileInRoot(currentFile: UriFile?, relativePath: String): File? {
        if (currentFile == null) {
            LogCategory.default.apply {
                if (minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(this, null), "searchForFileInRoot(null, $relativePath), invalid file object")
                }
            }
            return null
        }

        val dirs = Formatter.directories(true, false)
        for (dir in dirs) {
            val file = File(dir, relativePath)
            // A candidate must exist and have exactly the URI's modification time, and then either
            // the same length or matching leading bytes.
            if (file.exists() && file.lastModified() == currentFile.modified()) {
                // A local length of 0 while the URI reports data is settled by comparing the first
                // 1000 bytes. For example, a URI size of 500 skips this root, while 5000 compares
                // heads.
                if (file.length() == 0L && currentFile.size() > 0) {
                    // Too small to compare the first 1000 bytes, skip
                    if (currentFile.size() < 1001L) {
                        continue
                    }

                    if (Arrays.equals(FileBytes.head(file, 1000), UriFileBytes.head(currentFile, 1000))) {
                        return file
                    }
                } else if (file.length() == currentFile.size()) {
                    return file
                }

                LogCategory.default.apply {
                    if (minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null,
                            LogFormatter.format(this, null),
                            "searchForFileInRoot($currentFile, $relativePath), exists, " +
                                "but invalid values, dir: ${file.isDirectory}, length:${file.length()} vs ${currentFile.size()}, lastModified:${file.lastModified()} vs ${currentFile.modified()}",
                        )
                    }
                }
            }
        }

        return null
    }

    /**
     * Opens the tree picker on the primary volume. An initialPath such as "DCIM" becomes the
     * starting document "primary:DCIM" under the external storage provider.
     */
    fun Activity.launchDocumentTree(requestCode: Int, initialPath: String? = null) {
        val primaryStorageVolume = (getSystemService("storage")!! as StorageManager).primaryStorageVolume
        val intent = primaryStorageVolume.createOpenDocumentTreeIntent()
        initialPath?.let {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:$it"))
        }
        startActivityForResult(intent, requestCode)
    }

    fun Activity.launchVolumeTree(requestCode: Int, initialPath: String?): Boolean {
        // Chooses the first volume whose uuid Formatter.isMounted accepts; a null uuid is checked
        // as an empty string. Returns false without launching when no volume qualifies.
        val volume = (getSystemService("storage")!! as StorageManager).storageVolumes.find { Formatter.isMounted(it.uuid ?: "") } ?: return false
        val intent = volume.createOpenDocumentTreeIntent()
        initialPath?.let {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "${volume.uuid}:$it"))
        }
        startActivityForResult(intent, requestCode)
        return true
    }
}
