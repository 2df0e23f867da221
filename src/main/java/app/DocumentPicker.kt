/*
 * Launches system pickers and camera apps with startActivityForResult, then turns the result
 * intents into FilePath values or local Files. Each start method builds an intent through one of
 * the private factories (ACTION_GET_CONTENT, ACTION_OPEN_DOCUMENT, ACTION_OPEN_DOCUMENT_TREE, or a
 * capture intent from CaptureIntentFactory) and launches it from an Activity or a Fragment. The
 * caller later passes the returned resultCode and Intent to the matching handle or convert method.
 * Picked URIs are resolved to DocumentEntry values through UriUtils, and read or write grants are
 * persisted for them. convertToFile either reuses a readable path, or copies the content into the
 * temp cache and moves it into a directory the caller gives.
 */
package app

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.File
import java.io.IOException
import java.io.InputStream
import app.ExifHelper as MetadataStore
import app.ImageMetadata as FileMetadata
import o.AppContext as AppInstance
import o.AppDirs
import o.ObjectArrayUtils
import o.ContextHolder
import o.FileResolver
import o.FileUtils2
import o.MimeTypes
import o.NumberParser as Parsers
import o.ResourceUtils as ResStrings
import o.UserNotifier
import o.isValid

object DocumentPicker {

    /** A document a content URI names, under the name [UriUtils] gives it. */
    typealias Entry = DocumentEntry

    /**
     * The request code returns unchanged in onActivityResult, where the result belongs in
     * handleSelectDirectoryResult. uri only sets the folder the picker opens at, and it has no
     * effect below Android Oreo.
     */
    fun startDirectoryPicker(activity: Activity, requestCode: Int, uri: Uri? = null) {
        // build intent
        val intent = createOpenDocumentTreeIntent(uri)

        // start activity
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Returns a status paired with the chosen tree. 1 comes with the FilePath on success. 2 means
     * the result has no usable Uri. 3 means checkDirectory is set and the FilePath gives no
     * absolute path. 4 means the picker was cancelled, no intent came back, or the path is not
     * accepted as a directory.
     */
    fun handleSelectDirectoryResult(
        resultCode: Int,
        intent: Intent?,
        checkDirectory: Boolean = false
    ): Pair<Int, FilePath?> {

        if (resultCode != Activity.RESULT_OK) {
            return Pair(4, null)
        }
        if (intent == null) {
            return Pair(4, null)
        }

        // extract uri
        val sourceUri = intent.data

        // check if is valid
        if (sourceUri == null) {
            Logger4.w("handleSelectDirectoryResult($resultCode, $intent), received Uri `$sourceUri` not valid")
            return Pair(2, null)
        }
        // A Uri whose string form is blank is treated like a missing one, so both cases return 2.
        val uriStr = sourceUri.toString()
        if (uriStr.isBlank()) {
            Logger4.w("handleSelectDirectoryResult($resultCode, $intent), received Uri `$sourceUri` not valid")
            return Pair(2, null)
        }

        // build resulting uri
        val fpUri = FilePath(uriStr)
        Logger4.w("handleSelectDirectoryResult($resultCode, $intent), uri: $fpUri abs: ${fpUri.path()}")

        // check final directory if requested
        if (checkDirectory) {
            // check if target path is valid
            val pathUrl = fpUri.path()
            // Only with checkDirectory is the tree mapped to a local path, so a tree that FilePath
            // cannot map fails with 3 even though the Uri itself was granted.
            if (pathUrl.isNullOrEmpty()) {
                Logger4.w("handleSelectDirectoryResult($resultCode, $intent), unable to convert to absolute path")
                return Pair(3, null)
            }
            // The directory check runs before persistUriPermission, so a rejected tree returns 4
            // without taking a persisted grant.
            val fTarget = File(pathUrl)

            // check if is directory
            if (!FileUtils2.isDirectoryValid(fTarget)) {
                Logger4.w("handleSelectDirectoryResult($resultCode, $intent), new file is not directory")
                return Pair(4, null)
            }
        }

        // update permission change
        persistUriPermission(sourceUri, intent.flags)
        return Pair(1, fpUri)
    }

    /**
     * Unlike the GET_CONTENT pickers, this one uses ACTION_OPEN_DOCUMENT and does not limit the
     * picker to local content. Its result belongs in handleSelectFileResult, which persists a
     * grant for each chosen Uri.
     */
    fun startFilePicker(
        activity: Activity,
        requestCode: Int,
        mimeTypes: Array<String>?,
        multiple: Boolean
    ) {
        // build intent
        val intent = createOpenDocumentIntent(
            mimeTypes = mimeTypes,
            localOnly = false,
            multiple = multiple
        )

        // start activity
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Returns 1 with one FilePath per resolved entry, 2 when no entry could be resolved, and 4
     * with an empty array when cancelled or given no intent. Entries that UriUtils cannot resolve
     * are left out, so three picked items can yield two paths with status 1.
     */
    fun handleSelectFileResult(
        resultCode: Int,
        intent: Intent?
    ): Pair<Int, Array<FilePath>> {

        if (intent == null || resultCode != Activity.RESULT_OK) {
            return Pair(4, arrayOf())
        }

        // extract result
        val result = getSelectedEntries(intent)

        // check if is valid
        if (result.isEmpty()) {
            Logger4.w("handleSelectFileResult($resultCode, $intent), received Uri not valid")
            return Pair(2, arrayOf())
        }

        // convert result
        val outStatus = 1
        // Each grant is persisted inside the map, item by item, before that item's FilePath is
        // built. An exception thrown while persisting leaves this method, and the remaining items
        // are not converted.
        val outValues = result.map { entry ->
            // update permission change
            persistUriPermission(entry.uri(), intent.flags)

            // update result
            FilePath(entry.uri().toString())
        }.toTypedArray()
        return Pair(outStatus, outValues)
    }

    /**
     * The mask keeps only the read and write grant bits from the result intent's flags, which are
     * the modes takePersistableUriPermission takes. Any other flags on the intent are dropped.
     */
    private fun persistUriPermission(uri: Uri, flags: Int) {
        val contentResolver = ContextHolder.get().contentResolver
        contentResolver.takePersistableUriPermission(
            uri,
            flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        )
    }

    /**
     * The result arrives in the Activity's onActivityResult. The Fragment overload below delivers
     * it to the Fragment instead.
     */
    fun startAudioPicker(activity: Activity, requestCode: Int) {
        // build intent
        val intent = createAudioPickerIntent()

        // start activity
        activity.startActivityForResult(intent, requestCode)
    }

    fun startAudioPicker(fragment: Fragment, requestCode: Int) {
        // build intent
        val intent = createAudioPickerIntent()

        // start activity
        fragment.startActivityForResult(intent, requestCode)
    }

    private fun createAudioPickerIntent(): Intent {
        return buildGetContentIntent(
            mimeTypes = arrayOf(
                MimeTypes.getMimeType("3gp"),
                MimeTypes.getMimeType("amr"),
                MimeTypes.getMimeType("m4a"),
                MimeTypes.getMimeType("mp3"),
                MimeTypes.getMimeType("wav")
            )
        )
    }

    /**
     * path names the file the camera app should write to. It reaches CaptureIntentFactory as a
     * File.
     */
    fun startImageCapture(
        activity: Activity,
        requestCode: Int,
        path: String
    ) {
        // build intent
        val intent = createImageCaptureIntent(activity, path)

        // start activity
        activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun startImageCapture(
        fragment: Fragment,
        requestCode: Int,
        path: String
    ) {
        // build intent
        val intent = createImageCaptureIntent(fragment.requireContext(), path)

        // start activity
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Public, because CaptureImageContract builds its intent through it as well.
     */
    fun createImageCaptureIntent(
        context: Context,
        path: String
    ): Intent {
        return CaptureIntentFactory.createIntent(
            context,
            MediaStore.ACTION_IMAGE_CAPTURE,
            File(path),
            true
        )
    }

    fun startImagePicker(
        activity: Activity,
        requestCode: Int,
        multiple: Boolean
    ) {
        // build intent
        val intent = createImagePickerIntent(multiple = multiple)

        // start activity
        activity.startActivityForResult(intent, requestCode)
    }

    fun startImagePicker(
        fragment: Fragment,
        requestCode: Int,
        multiple: Boolean
    ) {
        // build intent
        val intent = createImagePickerIntent(multiple = multiple)

        // start activity
        fragment.startActivityForResult(intent, requestCode)
    }

    fun createImagePickerIntent(
        mimeTypes: Array<String> = arrayOf("image/*"),
        multiple: Boolean = false
    ): Intent {
        return buildGetContentIntent(
            mimeTypes = mimeTypes,
            multiple = multiple
        )
    }

    fun startVideoCapture(activity: Activity, requestCode: Int, path: String) {
        // build intent
        val intent = createVideoCaptureIntent(activity, path)

        // start activity
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * It has its own name rather than overloading startVideoCapture, so Java callers reach it as
     * DocumentPicker.startVideoCaptureFragment.
     */
    @JvmStatic
    fun startVideoCaptureFragment(fragment: Fragment, requestCode: Int, path: String) {
        // build intent
        val intent = createVideoCaptureIntent(fragment.requireContext(), path)

        // start activity
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Built like createImageCaptureIntent, but with ACTION_VIDEO_CAPTURE, and private.
     */
    private fun createVideoCaptureIntent(context: Context, path: String): Intent {
        return CaptureIntentFactory.createIntent(
            context,
            MediaStore.ACTION_VIDEO_CAPTURE,
            File(path),
            true
        )
    }

    fun startVideoPicker(activity: Activity, requestCode: Int) {
        // build intent
        val intent = createVideoPickerIntent()

        // start activity
        activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun startVideoPicker(fragment: Fragment, requestCode: Int) {
        // build intent
        val intent = createVideoPickerIntent()

        // start activity
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * The defaults ask for any video type as a single selection. Callers may widen mimeTypes or
     * allow multiple items.
     */
    fun createVideoPickerIntent(
        mimeTypes: Array<String> = arrayOf("video/*"),
        multiple: Boolean = false
    ): Intent {
        return buildGetContentIntent(
            mimeTypes = mimeTypes,
            multiple = multiple
        )
    }

    /**
     * Shared by the audio, image and video pickers. localOnly defaults to true, so
     * EXTRA_LOCAL_ONLY asks the picker for content on the device only. CATEGORY_OPENABLE asks for
     * URIs that can be opened as streams, as getFileFromContentProvider does.
     */
    private fun buildGetContentIntent(
        mimeTypes: Array<String>? = null,
        localOnly: Boolean = true,
        multiple: Boolean = false
    ): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        applyMimeTypes(intent, mimeTypes)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    /**
     * Same extras as buildGetContentIntent, but with ACTION_OPEN_DOCUMENT and no defaults, so each
     * caller states localOnly and multiple.
     */
    private fun createOpenDocumentIntent(
        mimeTypes: Array<String>?,
        localOnly: Boolean,
        multiple: Boolean
    ): Intent {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        applyMimeTypes(intent, mimeTypes)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    private fun createOpenDocumentTreeIntent(
        defaultLocation: Uri?
    ): Intent {
        // build base intent
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)

        // build default location if we have a valid one
        if (defaultLocation != null) {
            // EXTRA_INITIAL_URI exists from Oreo on. On older releases the tree picker opens at
            // its own default place.
            val isOkAndroid = SdkLevels.atLeastOreo
            if (isOkAndroid) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, defaultLocation)
            }
        }
        return intent
    }

    private fun applyMimeTypes(intent: Intent, mimeTypes: Array<String>?) {
        val normalized = mimeTypes?.let { ObjectArrayUtils.toArray(it) }?.toTypedArray()

        when {
            normalized.isNullOrEmpty() -> intent.type = "*/*"
            normalized.size == 1 -> intent.type = normalized[0]
            else -> {
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, normalized)
            }
        }
    }

    /**
     * Entries that convertToFile cannot turn into a File are dropped, so the list can be shorter
     * than the selection, or empty.
     */
    fun getSelectedResultAsFiles(
        intent: Intent,
        permanentDir: File
    ): List<File> {
        val mResults = getSelectedEntries(intent)
        return mResults.mapNotNull { res ->
            // convert to file
            convertToFile(res, permanentDir)
        }.also {
            // debug log current state
            Logger4.d("getSelectedResultAsFiles($intent, $permanentDir), result: $it")
        }
    }

    fun getSelectedEntries(
        intent: Intent
    ): Array<DocumentEntry> {
        // Multiple selection delivers its items in clipData, which takes precedence over data.
        // Items without a Uri, or that UriUtils cannot resolve, are dropped, so the array
        // can be shorter than the selection.
        return if (intent.clipData != null) {
            // extract data
            val clipData = intent.clipData!!
            val result = entriesFromClipData(clipData)
            Logger4.d("getSelectedResult($intent), result1: ${result.joinToString { it.uri().toString() }}")
            result
        } else {
            val list = mutableListOf<DocumentEntry>()
            // Single selection reads only intent.data. A null data, or one UriUtils cannot
            // resolve, gives an empty array.
            intent.data?.let { uri ->
                val entry = UriUtils.getItemMetadata(AppInstance.get(), uri)
                if (entry != null) {
                    list.add(entry)
                }
            }
            Logger4.d("getSelectedResult($intent), result2: ${list.joinToString { it.uri().toString() }}")
            list.toTypedArray()
        }
    }

    private fun entriesFromClipData(
        clipData: ClipData
    ): Array<DocumentEntry> {
        val result = mutableListOf<DocumentEntry>()
        // Items are read by index. Items whose uri is null are skipped, as are Uris without
        // metadata.
        for (i in 0 until clipData.itemCount) {
            val clipUri = clipData.getItemAt(i).uri
            if (clipUri != null) {
                val entry = UriUtils.getItemMetadata(AppInstance.get(), clipUri)
                if (entry != null) {
                    result.add(entry)
                }
            }
        }
        return result.toTypedArray()
    }

    /**
     * Tries three routes in order: a document Uri that resolves to an existing file, a copy
     * through the content provider when no usable path exists, and then the path from
     * FileResolver. Returns null when a copy is needed but impossible.
     */
    fun convertToFile(entry: DocumentEntry, permanentDir: File?): File? {
        Logger4.d("convertToFile($entry, $permanentDir)")

        // check if we can get the normal file
        if (FilePath.isDocumentPath(entry.uri())) {
            // First route: the FilePath form of a document Uri gives a path. The file is used only
            // when FileUtils2.isFileValid accepts it, and it is moved to permanentDir only if it
            // sits in the temp cache.
            val fileFP = FilePath(entry.uri().toString())
            fileFP.path()?.let { filePath ->
                if (FileUtils2.isFileValid(File(filePath))) {
                    val f = checkPickedFileDirectory(File(filePath), permanentDir)
                    Logger4.d("  converted over 'FileDf', path: ${f.absolutePath}, from: ${entry.uri()}")
                    return f
                }
            }
        }

        // check entry path
        val entryPath = FileResolver.getFile(AppInstance.get(), entry.uri())?.absolutePath
        // Second route. It applies when FileResolver gives no path, or gives one containing
        // /.transforms/synthetic/picker, which is treated as unusable. The content must then be
        // copied, and without permanentDir there is nowhere to keep the copy, so null is returned.
        if (entryPath.isNullOrBlank() || "/.transforms/synthetic/picker" in entryPath) {
            // check if we have permanent directory
            if (permanentDir != null) {
                val tmpF = getFileFromContentProvider(
                    context = AppInstance.get(),
                    uri = entry.uri()
                )
                if (tmpF != null) {
                    // we have temp file, move it to a new location destination
                    val outF = File(permanentDir, FileUtils2.getValidFileName(File(entry.name()).name))
                    // The display name is cut to its last component and passed through
                    // getValidFileName. The target is accepted only when its canonical parent is
                    // exactly permanentDir, so a name that still resolves elsewhere makes the
                    // method return null.
                    if (outF.canonicalFile.parentFile != permanentDir.canonicalFile) {
                        Logger4.w("  invalid file name '${entry.name()}', from: ${entry.uri()}")
                        return null
                    }
                    // Parent directories are created before the move, so permanentDir need not
                    // exist beforehand.
                    FileUtils2.createParentDirs(outF)
                    FileUtils2.moveFile(tmpF, outF)
                    Logger4.d("  converted by coping to 'permanentDir', final: $outF, from: ${entry.uri()}")
                    return outF
                } else {
                    Logger4.d("  unable to load a file from: ${entry.uri()}")
                    // The user is told only when the provider copy fails. A null permanentDir just
                    // logs a warning.
                    UserNotifier.show(
                        ResStrings.getString(
                            com.dradenia.android.library.core.R.string.problem_with_file_X,
                            entry.uri()
                        )
                    )
                }
            } else {
                Logger4.w("  needs to convert ${entry.uri()}")
            }
            return null
        }

        // valid path is available in 'DocumentFile'
        val copyF = checkPickedFileDirectory(
            File(entryPath),
            permanentDir
        )
        // Third route: FileResolver gave a usable path. It is returned as is, or moved into
        // permanentDir when it lies in the temp cache.
        Logger4.d("  converted over 'FileResolver', path: ${copyF.absolutePath}, from: ${entry.uri()}")
        return copyF
    }

    /**
     * Copies the Uri's content into the TEMP cache directory under a name taken from the
     * provider's metadata, and returns that file. Returns null when metadata is missing or any
     * step throws. For images it writes metadata back to the copy, taking a missing capture time
     * from the provider's DATE_TAKEN column. The copy stays in the cache until convertToFile or
     * checkPickedFileDirectory moves it.
     */
    fun getFileFromContentProvider(
        context: Context,
        uri: Uri,
        ext: String? = null
    ): File? {
        // fileExt starts as the caller's ext. It is replaced by the metadata extension only when
        // ext is not valid, and the catch block logs whichever value it holds by then.
        var fileExt = ext
        var ins: InputStream? = null
        var mCursor: Cursor? = null
        try {
            // get all required metadata
            val mdEntry = UriUtils.getItemMetadata(context, uri)
            Logger4.d("getFileFromContentProvider($context, $uri, $ext), metadata: $mdEntry")
            if (mdEntry == null) {
                return null
            }

            // Check if name is valid and if has extension.
            // If not, add extension.
            var nameFile = mdEntry.name()
            // Cases: 'photo.jpg' keeps its name. 'photo' gets an extension appended. A name that
            // fails isValid is replaced by the current time in milliseconds, and an extension is
            // always added to it.
            val addExt = if (nameFile.isValid()) {
                !FileUtils2.extension(nameFile).isValid()
            } else {
                nameFile = System.currentTimeMillis().toString()
                true
            }

            if (addExt) {
                if (!ext.isValid()) {
                    fileExt = mdEntry.extension()
                }
                // extractExtension accepts either a plain extension or a MIME-like value. If
                // FileUtils2.extension finds none in a value such as 'image/jpeg', the part after
                // the last slash is used, giving 'photo.jpeg'.
                nameFile += "." + extractExtension(fileExt)
            }

            // prepare temporary file
            val dirTemp = AppDirs.getDirCache(AppDirs.CacheDir.TEMP)
            // The name is passed through getValidFileName after the extension is added, so the
            // extension goes through it too.
            val nameCompleted = FileUtils2.getValidFileName(nameFile)
            val fileTemp = File(dirTemp, nameCompleted)
            FileUtils2.createParentDirs(fileTemp)

            // open source stream
            ins = context.contentResolver.openInputStream(uri)

            // copy stream to a temp file
            FileUtils2.copy(ins!!, fileTemp)

            // if the file is image, extract all required metadata
            if (MimeTypes.hasExtension(fileTemp.absolutePath, MimeTypes.Category.IMAGE)) {
                // Only copies with an image extension known to MimeTypes reach this point, so an
                // image saved without one skips the metadata step. When readMetadata returns null,
                // a fresh FileMetadata is filled and written instead.
                val fileCriteria = MetadataStore.readMetadata(fileTemp) ?: FileMetadata()

                // Check if we have creation date.
                if (fileCriteria.time == 0L) {
                    // The provider row is queried only when the file's own metadata has no time
                    // (0). DATE_TAKEN is read from the first row, and a parsed value of 0 or less
                    // leaves the time at 0.
                    mCursor = context.contentResolver.query(
                        uri,
                        null, null, null, null
                    )
                    if (mCursor != null && mCursor.moveToFirst()) {
                        val timeAdded = Parsers.parseLong(
                            UriUtils.getColumnString(mCursor, MediaStore.Images.Media.DATE_TAKEN)
                        )
                        if (timeAdded > 0) {
                            fileCriteria.time = timeAdded
                        }
                    }
                }

                // store metadata to file
                MetadataStore.writeMetadata(fileTemp, fileCriteria)
            }

            Logger4.d("getFileFromContentProvider($context, $uri, $ext), return $fileTemp")
            return fileTemp
        } catch (e: Exception) {
            Logger4.e(e, "getFileFromContentProvider($context, $uri, $fileExt)")
        } finally {
            // close cursor and stream at all cost
            mCursor?.closeQuietly()
            ins?.closeQuietly()
        }
        // Reached only after an exception has been caught and logged.
        return null
    }

    // check extension and extract it from the part behind the last slash if required
    private fun extractExtension(value: String?): String {
        // A value that already carries an extension, such as 'jpg' inside 'a.jpg', yields that
        // extension.
        val ext = FileUtils2.extension(value ?: "")
        if (ext.isValid()) {
            return ext
        }
        // try to extract it from the value
        val index = value!!.lastIndexOf("/")
        return if (index >= 0) {
            value.substring(index + 1)
        } else ""
    }

    /**
     * Move a picked file from the temporary directory into the desired directory.
     *
     * @param pickedFile    picked file
     * @param baseDir       desired output directory
     * @return file of eventually moved file
     */
    fun checkPickedFileDirectory(pickedFile: File, baseDir: File?): File {
        // When isWritable rejects either the picked file or baseDir, the file is returned where it
        // is.
        if (!FileUtils2.isWritable(pickedFile) || !FileUtils2.isWritable(baseDir)) {
            Logger4.w("checkPickedFileDirectory($pickedFile, $baseDir), invalid input parameters")
            return pickedFile
        }

        // check file that was picked
        try {
            // get temporary directory
            var pickedDir = AppDirs.getDirCache(AppDirs.CacheDir.TEMP)

            // check if we picked temporary file
            if (pickedFile.absolutePath.startsWith(pickedDir.absolutePath)) {
                // move target file into correct directory
                pickedDir = File(baseDir, pickedFile.name)
                // Only files whose absolute path starts with the temp cache path are moved.
                // pickedDir is reused to hold the target inside baseDir, which keeps the original
                // name, so 'x.jpg' from the cache ends up as baseDir/x.jpg.
                FileUtils2.createParentDirs(pickedDir)
                FileUtils2.moveFile(pickedFile, pickedDir)
                Logger4.d("checkPickedFileDirectory($pickedFile, $baseDir), file moved to new directory")
                return pickedDir
            }
        } catch (e: IOException) {
            // A failed move is logged and the original file returned, so callers always get a File
            // but cannot tell whether it moved.
            Logger4.e(e, "checkFoundFileDirectory($pickedFile, $baseDir)")
        }
        return pickedFile
    }

    /**
     * Given the target File for the photo, builds the capture intent. The result is true only when
     * the camera returns RESULT_OK.
     */
    class CaptureImageContract : IntentContract<File, Boolean>() {

        override fun createIntent(context: Context, input: File): Intent {
            val context = AppInstance.get()
            return DocumentPicker.createImageCaptureIntent(
                context = context,
                path = input.absolutePath
            )
        }

        /**
         * Only the result code is checked. The image is expected in the input File, so the
         * returned intent is not read.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return resultCode == Activity.RESULT_OK
        }
    }
}
