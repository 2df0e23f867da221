package o

import android.content.ClipData
import android.content.Context
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import app.Logger4
import app.UriUtils

/**
 * Helper class for converting Uri to File objects
 */
object FileResolver {

    /** `true` while a camera or picker started for the attachments has not answered yet. */
    @Volatile
    var waiting: Boolean = false
        private set

    /** Marks that an outside app was started and its answer is awaited. */
    @JvmStatic
    fun clear() {
        waiting = true
    }

    /** Marks that the awaited answer came. */
    @JvmStatic
    fun onResult() {
        waiting = false
    }

    /**
     * Returns valid file or null, if not possible to find
     *
     * @param context    - Context is mandatory to resolve localization and retrieve valid @File
     * @param resolvedFile - Uri pointing to the file
     */
    @JvmStatic
    fun getFile(context: Context?, resolvedFile: Uri?): File? {
        // verify that parameter are valid
        if (context == null || resolvedFile == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "getFile($context, $resolvedFile), invalid parameters")
            }
            return null
        }
        val newPath = getPath(context, resolvedFile)
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "getFile($context, $resolvedFile), result: " + newPath + ", local: " + isLocalPath(newPath))
        }
        return when {
            // Null, blank or http/https results give null, so only local paths become a File.
            newPath.isNullOrBlank() || !isLocalPath(newPath) -> null
            else -> File(newPath)
        }
    }

    /**
     * Get list of all valid files on the basic of input intent
     *
     * @param context          - Context is mandatory to resolve localization and retrieve valid @File
     * @param callingIntent - input intent
     * @param workDir - temporary work directory
     * @return list of valid file (never null)
     */
    fun getFiles(context: Context, callingIntent: Intent, workDir: File): List<File> {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "getFile($context, $callingIntent, $workDir), clipData: " + callingIntent.clipData)
        }
        return getFilesFromIntent(context, callingIntent).apply {
            // Entries are replaced in place, so the list keeps its size and order.
            for (i in indices) {
                // convert original content file into file in work directory
                this[i] = ContentFiles.instance.copyToDir(this[i], workDir)
            }
        }
    }

    /**
     * Get list of all valid files on the basic of input intent
     *
     * @param context          - Context is mandatory to resolve localization and retrieve valid @File
     * @param callingIntent - input intent
     * @return list of valid file (never null)
     */
    private fun getFilesFromIntent(context: Context, callingIntent: Intent): MutableList<File> {
        // check if we are opening multiple files
        val listFiles = mutableListOf<File>()

        // ClipData takes precedence; when it is present, the intent's data Uri is ignored.
        if (callingIntent.clipData != null) {
            // handle multiple files
            return getFiles(context, callingIntent.clipData)
        }

        // fallback: get single file
        val file = getFile(context, callingIntent.data)
        if (file != null) {
            listFiles.add(file)
        }

        return listFiles
    }

    /**
     * Method to get all valid files for given {@link ClipData} from {@link Intent}
     *
     * @param context  - context used to access file
     * @param clipData clip data with file info
     * @return list of all valid files (not null)
     */
    fun getFiles(context: Context?, clipData: ClipData?): MutableList<File> {
        // create container
        val files = mutableListOf<File>()

        // check validity of provided parameters
        if (context == null || clipData == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "getFiles($context, $clipData), invalid parameters")
            }
            return files
        }

        // get all local files
        for (i in 0 until clipData.itemCount) {
            val curItem = clipData.getItemAt(i)
            val curFile = getFile(context, curItem.uri)
            if (FileUtils2.instance.isValidFile(curFile)) {
                // The !! relies on isValidFile rejecting a null file.
                files.add(curFile!!)
            }
        }

        return files
    }

    private fun getPath(context: Context, uri: Uri): String? {
        var path: String? = null
        val pathParts: Array<String>
        var id: String
        //ExternalStorageProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            id = DocumentsContract.getDocumentId(uri)
            if (UriUtils.isExternalStorageDocument(uri)) {
                // The id has the form volume:path, e.g. "primary:Download/a.gpx" splits into
                // "primary" and "Download/a.gpx".
                pathParts = id.split(":").toTypedArray()
                if ("primary".equals(pathParts[0], ignoreCase = true)) {
                    val primaryPath = Environment.getExternalStorageDirectory().toString() + "/" + pathParts[1]
                    // Paths inside this app's own data directory are never returned.
                    return if (isInAppDataDir(context, File(primaryPath))) null else primaryPath
                } else {
                    // try to check one more location
                    for (sMountX in StorageRoots.getRoots(true, false)) {
                        val sCheckFile = File(sMountX, pathParts[1])
                        if (FileUtils2.instance.isValidFile(sCheckFile) && !isInAppDataDir(context, sCheckFile)) {
                            return sCheckFile.absolutePath
                        }
                    }
                }
            } else if (UriUtils.isDownloadsDocument(uri)) {
                // Ids that parse to 0 are not looked up and fall through to the checks below.
                if (NumberParser.parseLong(id) != 0L) {
                    path = getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), NumberParser.parseLong(id)), null, null)
                    return path
                }
            } else if (UriUtils.isMediaDocument(uri)) {
                pathParts = id.split(":").toTypedArray()
                var contentUri: Uri? = null
                // Types other than image, video or audio leave contentUri null, and getDataColumn
                // then returns null.
                when (pathParts[0]) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(pathParts[1])
                path = getDataColumn(context, contentUri, selection, selectionArgs)
                return path
            }
        }
        if (UriUtils.isContentUri(uri)) {
            // Other content Uris are resolved through UriFileHelper (the file of their "_data"
            // column); a null result gives a null path.
            val workFile = UriFileHelper.getFile(context, uri, null)
            return if (workFile == null || isInAppDataDir(context, workFile)) null else workFile.absolutePath
        }
        //getting path from file
        if (UriUtils.isFileUri(uri)) {
            val filePath = uri.path ?: return null
            // A file Uri is used directly unless it points into the app's data directory.
            return if (isInAppDataDir(context, File(filePath))) null else filePath
        }

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null),
                    "getPath(), unable to create valid path")
        }
        return null
    }

    private fun isInAppDataDir(context: Context, file: File): Boolean {
        return try {
            // Canonical paths resolve ".." and symbolic links before comparison, so a path such as
            // "/sdcard/../data/..." cannot pass the prefix test.
            val dataDir = File(context.applicationInfo.dataDir).canonicalFile
            val target = file.canonicalFile
            // The separator is appended so "/data/app.x2" does not count as inside "/data/app.x".
            target == dataDir || target.path.startsWith(dataDir.path + File.separator)
        } catch (e: IOException) {
            // If the canonical path cannot be resolved, the file is treated as inside the data
            // directory and is rejected.
            true
        }
    }

    private fun isLocalPath(path: String?): Boolean {
        return path?.startsWith("http://") == false && path.startsWith("https://") == false
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based Content Providers.
     *
     * @param context       The context.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        try {
            val contentResolver = context.contentResolver
            // A null uri throws here and is caught below, so the method returns null.
            cursor = contentResolver.query(uri!!, null, selection, selectionArgs,
                    null)
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null),
                        "getDataColumn($context, $uri, $selection, ${selectionArgs.contentToString()})")
            }
        } finally {
            if (cursor != null)
                // The cursor is closed on every exit, including the return inside the try block.
                IoUtils.closeQuietly(cursor)
        }
        return null
    }

    // background listener without any own work
    private val backgroundTask: BackgroundTask = object : BackgroundTask {
        // This task reports itself inactive, and its satellite and track point callbacks do
        // nothing.
        override fun isActive(): Boolean {
            return false
        }

        override val mode: BackgroundTask.Mode
            get() = BackgroundTask.Mode.BACKGROUND

        override fun getPriority(): BackgroundTask.Priority {
            return BackgroundTask.Priority.MEDIUM
        }

        override fun onSatellites(count: Int, satellites: List<GnssSatellite>) {}
        override fun onLocationChanged(l: Location2) {}
    }

    @JvmStatic
    fun register() {
        // register listener
        ListenerRegistry.instance.add(ResolverListener.instance)

        // register background listener
        GpsSourceManager.addListener(backgroundTask)
    }

    @JvmStatic
    fun unregister() {
        ListenerRegistry.instance.remove(ResolverListener.instance)

        // The same backgroundTask instance that register scheduled is cancelled here.
        GpsSourceManager.removeListener(backgroundTask)
    }
}
