/*
 * Prepares an import of one or more files. setFiles checks the given paths, keeps only those that
 * are not already known, and sets readiness; prepare then decides how to handle them. A map file
 * type goes to a delayed, permission-gated routine that copies the file into the personal maps
 * folder when needed and opens it. Otherwise txt and dat files are checked from their first bytes,
 * and fileType is set to 1 or 2. prepare reads files[0], so it relies on setFiles having left at
 * least one path.
 */
package app
import o.IntParser
import o.StringUtils

import com.dradenia.locus.core.R
import o.bsh
import java.io.File
import java.util.Arrays
import java.util.Locale
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class ImportTask : BaseTask() {

    var files: Array<String> = arrayOf()
        private set

    var fileType = 0
        private set

    /**
     * Set only by setFiles, and true only when at least one path is left after the checks and
     * filtering there.
     */
    private var filesReady = false

    override fun isReady(): Boolean {
        return filesReady
    }

    override fun prepare(): Boolean {
        // For a map file this schedules the import and returns false, so that path never reaches
        // the txt or dat checks or fileType.
        if (FileTypes.isOfType(files[0], MapFileTypes.getTypes())) {
            scheduleImport(files[0])
            return false
        }
        // The extension is compared ignoring case; any extension other than txt or dat leaves
        // fileType unchanged and still returns true.
        val fileLC = FileUtils2.getExtension(files[0])
        if (StringTools.equalsIgnoreCase(fileLC, "txt")) {
            // checkTxt needs every file to pass, so one unrecognized file rejects the whole set
            // with a notice.
            if (checkTxt(files)) {
                fileType = 1
            } else {
                Notifier.show(R.string.unsupported_file_format, Notifier.Length.LONG)
                return false
            }
        } else if (StringTools.equalsIgnoreCase(fileLC, "dat")) {
            if (checkDat(files)) {
                fileType = 2
            } else {
                Notifier.show(R.string.unsupported_file_format, Notifier.Length.LONG)
                return false
            }
        }
        return true
    }

    /**
     * The request carries the filtered paths left by setFiles, not the paths that were passed in.
     */
    override fun createRequest(): ImportRequest {
        return ImportRequest(files)
    }

    fun setFile(path: String): ImportTask {
        return setFiles(arrayOf(path))
    }

    fun setFiles(path: Array<String>): ImportTask {
        // State is cleared first, so every early return below leaves the task not ready and with
        // no files.
        filesReady = false
        files = arrayOf()

        if (path.isEmpty()) {
            Notifier.showError(11210, "no files for import defined")
            return this
        }

        // check if files exist
        for (pathItem in path) {
            if (!FileUtils2.exists(pathItem)) {
                Notifier.showError(11211, "file '$pathItem' does not exists")
                return this
            }
        }

        // check for ending
        val extList = ArrayList<String>()
        // Collects distinct lowercased extensions, so "A.TXT" and "b.txt" count as one format.
        var tmpExt: String
        for (pathItem in path) {
            tmpExt = FileUtils2.getExtension(pathItem).lowercase(Locale.ROOT)
            if (!extList.contains(tmpExt)) {
                extList.add(tmpExt)
            }
        }
        if (extList.size == 0) {
            Notifier.showError(11212, "file(s) '" + Arrays.toString(path) + "', do not have valid endings")
            return this
        } else if (extList.size > 1) {
            Notifier.show(R.string.cannot_import_different_formats, Notifier.Length.MEDIUM)
            return this
        }

        // leave out files that are already known
        val databaseFiles = ArrayList<String>()
        // A path is dropped when it equals a value that KnownFiles.find returned for any input
        // path; for example, if find(a) returns a, then a is left out.
        for (pathItem in path) {
            val dbFile = KnownFiles.find(pathItem)
            if (dbFile != null) {
                databaseFiles.add(dbFile)
            }
        }
        val result = ArrayList<String>()
        for (pathItem in path) {
            if (!databaseFiles.contains(pathItem)) {
                result.add(pathItem)
            }
        }

        // Ready only when at least one file remains after leaving out already known ones.
        filesReady = result.isNotEmpty()
        files = result.toTypedArray<String>()
        return this
    }

    /**
     * A description set on the base class wins; otherwise one file shows its name, several show a
     * count, and no files give null.
     */
    override fun getDescription(): CharSequence? {
        val defInfo = super.getDescription()
        if (StringUtils.hasText(defInfo)) {
            return defInfo
        }

        if (files.size == 1) {
            return FileUtils2.getFileName(files[0])
        } else if (files.size > 1) {
            return ResourceTexts.getString(R.string.selected_X_files, files.size)
        }

        return null
    }

    override fun setDescription(result: CharSequence?) {
        super.setDescription(result)
    }

    /**
     * Places the file into the personal maps folder if needed and imports it.
     */
    private fun scheduleImport(path: String) {
        // Runs after 500 ms and only inside the permission callback; the current activity is
        // asserted non-null when the delay ends.
        Scheduler.postDelayed(500L) {
            PermissionRequester.runWithPermission(AppState.getCurrentActivity()!!) {
                // prepare array of files
                val files = arrayOf(path)
                val item = FileItem(path)

                // check for import folder
                val fldImport = File(AppPaths.ROOT, Preferences.getString("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2"))

                // check if path is located in processed folder
                var okFolder = false
                // okFolder becomes true when bsh.read accepts the parent directory against the
                // import folder's absolute path.
                item.getParent()
                    ?.let { file ->
                        file.getPath()?.let { dir ->
                            if (bsh.read(dir, fldImport.absolutePath, false)) {
                                okFolder = true
                            }
                        }
                    }

                // place the file into the import folder
                if (!okFolder) {
                    // Nothing is copied when storage is not writable, and a copy failure is only
                    // logged; either way okFolder stays false.
                    try {
                        if (StorageState.isWritable()) {
                            val outFile = File(fldImport, FileUtils2.getFileName(path))
                            FileUtils2.copyFile(File(path), outFile)
                            files[0] = outFile.absolutePath
                            okFolder = true
                        }
                    } catch (e: Exception) {
                        val logger = LogCategory.default
                        // The error is logged only when the default category's minimum priority
                        // lets error level through.
                        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(e, LogFormatter.format(logger, null), "doActionBeforeImport(), problem with: $path")
                        }
                    }
                }

                // if file is in good position or can be automatically enabled, simply call import
                if (okFolder || MapFolderManager.canEnable(item)) {
                    // Runs only if the file is in place or canEnable accepts it. The import is
                    // posted to the scheduler, and afterwards the map loaded from files[0] (the
                    // copy, when one was made) is opened and the notice hidden. If loading gives
                    // null, nothing is opened.
                    Scheduler.post {
                        MapFolderManager.runImport(AppState.getCurrentActivity()) {
                            MapLoader.load(files[0])?.let {
                                MapController.openMap(AppContext3.getMainContext(), it)
                                Notifier.hide()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun checkTxt(files: Array<String>): Boolean {
        // test each file
        for (path in files) {
            if (!isTxtFile(File(path))) {
                return false
            }
        }
        return true
    }

    /**
     * Reads at most 10000 bytes, decodes them with the platform default charset, and needs both
     * "AC " and "AN " in the text; an empty or null head gives false.
     */
    private fun isTxtFile(file: File): Boolean {
        // try to read first 10K of file
        val head = FileUtils2.readBytes(file, 10000)
        if (head != null && head.isNotEmpty()) {
            val headTxt = String(head)
            if (headTxt.contains("AC ") && headTxt.contains("AN ")) {
                return true
            }
        }
        // in other case, return false
        return false
    }

    private fun checkDat(files: Array<String>): Boolean {
        // test each file
        for (path in files) {
            if (!isDatFile(File(path))) {
                return false
            }
        }
        return true
    }

    /**
     * The head is split on commas and needs more than five fields. The first field must not parse
     * to 0, and fields 1 and 2, joined by a space, must parse to a valid time. For example, a
     * first field of "7" passes the first test, and the decision then rests on the time check.
     */
    private fun isDatFile(file: File): Boolean {
        // try to read first 10K of file
        val head = FileUtils2.readBytes(file, 10000)
        if (head != null && head.isNotEmpty()) {
            val headTxt = String(head)
            val headData = TextSplitter.split(headTxt, ",")
            return if (headData.size > 5) {
                if (IntParser.parseInt(headData[0]) == 0) return false

                // check potential date
                val date = headData[1] + " " + headData[2]
                GeoMath.isValidTime(DateParser.parse(date))
            } else {
                false
            }
        }
        // in other case, return false
        return false
    }

    companion object {
        const val TASK_TYPE = 8
    }
}
