/*
 * Routes imports of picked files, URIs, remote URLs and in-memory record lists into the import
 * pipeline. Some entry points only open the picker through ImportDispatcher with a configurator.
 * Others build an ImportContent (ImportData, MapResult or ImportLookup) and start ImportLauncher
 * from ImportTimer. Sources are first routed by extension: map and map-data files go to
 * MapFileImporter, recognised theme files go to a confirmation dialog, and anything else becomes a
 * SIMPLE ImportData. importResultWithCallback instead validates the content itself and replays it
 * to an ImportCallback as group events, on the caller's thread or in BackgroundTasks.
 */
package o

import android.content.Context
import android.net.Uri
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.R
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Hashtable
import app.Logger4
import common.FileTypes

object MapImporter {

    /**
     * Opens the picker with SkImportConfigurator, so data, map and map-data files can all be
     * chosen, several at once.
     */
    fun importMapTheme(context: BaseActivity) {
        val sourceTypes = ImportDispatcher.getSourceTypes()
        val config = ImportConfig(12040, sourceTypes, SkImportConfigurator)
        ImportDispatcher.open(context, config)
    }

    /**
     * Same picker, configured by ImportConfigSearchResult: one map source or a folder, with no
     * confirmation step.
     */
    fun importMapThemeFromRemote(context: BaseActivity) {
        val sourceTypes = ImportDispatcher.getSourceTypes()
        val config = ImportConfig(12057, sourceTypes, ImportConfigSearchResult)
        ImportDispatcher.open(context, config)
    }

    /**
     * The caller supplies the config id; the picker offers only data extensions, with
     * multi-select.
     */
    fun importMapThemeWithId(context: BaseActivity, configId: Int) {
        val sourceTypes = ImportDispatcher.getSourceTypes()
        val config = ImportConfig(configId, sourceTypes, ImportConfigBasic)
        ImportDispatcher.open(context, config)
    }

    /**
     * An empty URL is logged at warn level and reported with a problem toast, and nothing is
     * opened.
     */
    fun importRemoteFile(context: BaseActivity, url: String) {
        if (url.isEmpty()) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "showImportRemoteFile($context, $url), incorrect remote URL parameter")
            }
            Toasts.showProblem()
            return
        }
        // A fixed one-element source-type array is used here instead of
        // ImportDispatcher.getSourceTypes(), and the URL is preset through
        // ImportConfigMediaMetadata.
        val config = ImportConfig(12040, intArrayOf(10), ImportConfigMediaMetadata(url))
        ImportDispatcher.open(context, config)
    }

    /**
     * One item is imported directly, as a URI when FileTypes.isMapFile accepts it and otherwise as
     * a source. Any other count, including zero, is reduced to source names and imported as one
     * titled batch.
     */
    fun importData(context: BaseActivity, title: CharSequence, items: Array<ImportItem>) {
        val log = LogCategory.default
        if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(log, null), "importData(" + context + ", " + title + ", " + items.joinToString(transform = ImportConfigRead) + ')')
        }
        if (items.size == 1) {
            if (FileTypes.isMapFile(items[0].getUri())) {
                importUri(context, Uri.parse(items[0].getUri()))
                return
            }
            // displayOnly is false, so the resulting import is launched with no callback.
            importSource(context, ImportSource(items[0].getUri()), false)
            return
        }
        importNames(context, title, readNames(items))
    }

    /**
     * Splits the selection into map items (matched case-insensitively against MapFileImporter's
     * supported extensions) and the rest. Exactly one other item must remain; it becomes the main
     * source with the map items attached. For example, if only "map" were supported, items a.gpx
     * and b.map would give mapItems [b.map] and otherItems [a.gpx].
     */
    fun importMaps(context: BaseActivity, title: CharSequence, items: Array<ImportItem>) {
        val log = LogCategory.default
        if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(log, null), "importMaps(" + context + ", " + title + ", " + items.joinToString(transform = ImportConfigMediaItem) + ')')
        }
        val extensions = MapFileImporter.getSupportedExtensions()

        // items that are map files by their extension
        val mapItems = items.filter { item ->
            extensions.any { extension -> item.getUri().endsWith(".$extension", true) }
        }
        // contains tests equality against the filtered list, so every item equal to a map item is
        // excluded here as well.
        val otherItems = items.filter { !mapItems.contains(it) }.toTypedArray()
        // Zero or several non-map items throw IllegalArgumentException listing all items.
        if (otherItems.size != 1) {
            throw IllegalArgumentException("Unable to importMaps " + items.joinToString())
        }
        // A main item accepted by FileTypes.isMapFile is imported alone as a URI; the collected
        // map items are not passed on in this case.
        if (FileTypes.isMapFile(otherItems[0].getUri())) {
            importUri(context, Uri.parse(otherItems[0].getUri()))
            return
        }
        val importSource = ImportSource(otherItems[0].getUri())
        val mapSources = mapItems.map { ImportSource(it.getUri()) }
        // Extra map sources reach MapFileImporter only through this call; importSourceIfValid
        // always passes an empty array.
        importSourceIfValidMain(context, importSource, mapSources.toTypedArray())
    }

    /**
     * Tries the routes in order: a local file accepted by the extension checks, a zip URI, a
     * content URI, and finally a web URL queued as a download. Content URIs are copied via
     * UriFileHelper first, then by a manual stream copy. Returns true as soon as a route accepts
     * the URI. Apart from logging, mimeType is used only by the first content-URI method.
     */
    fun importUri(context: BaseActivity, uri: Uri, mimeType: String? = null, displayOnly: Boolean = false): Boolean {
        val localFile = FileUriResolver.resolve(uri)
        // A resolved local file that is not a map, map-data or recognised theme file falls through
        // to the URI routes below.
        if (localFile != null && importSourceIfValid(context, ImportSource(localFile))) {
            return true
        }
        val uriString = uri.toString()
        val log = LogCategory.default
        if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(log, null), "importUri(" + context + ", " + uri + ", " + mimeType + ", " + displayOnly + ')')
        }
        // Zip URIs are passed on as a source by their string form, without copying.
        if (FileTypes.isZipUri(uri)) {
            importSource(context, ImportSource(uriString), displayOnly)
            return true
        }
        if (FileTypes.isContentUri(uri)) {
            if (copyUriToFile(context, uri, mimeType, displayOnly)) {
                val log2 = LogCategory.default
                if (log2.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(log2, null), "importUri(" + context + ", " + uri + ", " + displayOnly + "), loaded with method no. 1")
                }
                return true
            }
            if (importUriFallback(context, uri, displayOnly)) {
                val log3 = LogCategory.default
                if (log3.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(log3, null), "importUri(" + context + ", " + uri + ", " + displayOnly + "), loaded with method no. 2")
                }
                return true
            }
            // Both content-URI methods failed: a long toast is shown and false is returned.
            Toasts.showRes(R.string.for_import_store_it_on_card, ErrorLogger.Duration.LONG)
        } else {
            // Web URLs become a queued background download into DOWNLOAD_01. The action string on
            // the request differs for display-only and normal imports.
            if (DoubleChecks.isWebUrl(uriString)) {
                var fileNameFromUrl = FileUtils2.fileNameFromUrl(uriString)
                // Cuts the query string off the derived name; for example, map.kml?x=1 becomes
                // map.kml. A "?" at index 0 is left in place.
                if (fileNameFromUrl.indexOf("?") > 0) {
                    fileNameFromUrl = fileNameFromUrl.substring(0, fileNameFromUrl.indexOf("?"))
                }
                val directory = AppDirectories.getDirectory(AppDirectories.Type.DOWNLOAD_01)
                // The name is the current time in milliseconds, a dot, then the URL's file name,
                // so repeated downloads of one URL get different files.
                val file = File(directory, "${System.currentTimeMillis()}.$fileNameFromUrl")
                FileUtils2.prepareTargetFile(file)
                val request = DownloadRequest(uriString)
                request.setPath(file.absolutePath)
                if (displayOnly) {
                    request.setAction("displayData")
                } else {
                    request.setAction("importData")
                }
                val serialized = TaskSerializer.serialize(request)
                val taskQueue = BackgroundTasks
                // serialize must return non-null; the !! turns a null into a NullPointerException.
                taskQueue.enqueue(TaskFactory.createTask(serialized!!), true)
                return true
            }
            // A URI that is neither a content URI nor a web URL shows an invalid-value toast with
            // the URI, and false is returned.
            Toasts.showText(ResStrings.get(R.string.invalid_value) + ": " + uriString, ErrorLogger.Duration.LONG)
        }
        return false
    }

    /**
     * First content-URI method: UriFileHelper produces a local file, which is imported as a
     * source. A null file returns false. Any exception, including one from the import itself, is
     * logged at warn level and also yields false, so the caller goes on to the fallback.
     */
    private fun copyUriToFile(context: BaseActivity, uri: Uri, mimeType: String?, displayOnly: Boolean): Boolean {
        var result = false
        try {
            val file = UriFileHelper.getFile(context, uri, mimeType) ?: return false
            importSource(context, ImportSource(file), displayOnly)
            result = true
        } catch (e: Exception) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(log, null), "importContentTest1(" + context + ", " + uri + ", " + displayOnly + ')')
            }
        }
        return result
    }

    /**
     * Second content-URI method: copies the provider stream into a TEMP file named after the
     * display name, then imports that file. Both streams are closed in finally, whether the copy
     * succeeds or throws.
     */
    private fun importUriFallback(context: BaseActivity, uri: Uri, displayOnly: Boolean): Boolean {
        var fileOutputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        try {
            var resolveDisplayName = File(resolveDisplayName(context, uri)).name
            // An empty name, "." or ".." cannot serve as a file name, so a hash of the URI string
            // is used instead.
            if (resolveDisplayName.length == 0 || resolveDisplayName == "." || resolveDisplayName == "..") {
                resolveDisplayName = HashUtils.hash(uri.toString())
            }
            // openInputStream can return null; the !! below then throws, and the catch returns
            // false.
            inputStream = context.contentResolver.openInputStream(uri)
            val file = File(AppDirectories.getDirectory(AppDirectories.Type.TEMP), resolveDisplayName)
            FileUtils2.prepareTempFile(file)
            fileOutputStream = FileOutputStream(file)
            StreamUtils.copy(inputStream!!, fileOutputStream)
            importSource(context, ImportSource(file), displayOnly)
            return true
        } catch (e: Exception) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(log, null), "importContentTest2(" + context + ", " + uri + ", " + displayOnly + ')')
            }
            return false
        } finally {
            if (fileOutputStream != null) {
                IoUtils.close(fileOutputStream)
            }
            if (inputStream != null) {
                IoUtils.close(inputStream)
            }
        }
    }

    /**
     * Returns the first non-empty result of the display-name query, or an empty string.
     */
    private fun resolveDisplayName(context: Context, uri: Uri): String {
        var queryDisplayName = queryDisplayName(context, uri, "_display_name")
        if (queryDisplayName.length == 0) {
            queryDisplayName = queryDisplayName(context, uri, "_display_name")
        }
        return if (queryDisplayName.length == 0) queryDisplayName(context, uri, "_display_name") else queryDisplayName
    }

    /**
     * Reads the requested column from the first row. A null cursor, a missing column or no rows
     * leave the name empty, and the cursor is closed in finally.
     */
    private fun queryDisplayName(context: Context, uri: Uri, column: String): String {
        val query = context.contentResolver.query(uri, arrayOf(column), null, null, null)
        var displayName = ""
        if (query == null) {
            return ""
        }
        // The result of moveToFirst is not checked; with no rows, the read below throws and is
        // caught.
        query.moveToFirst()
        try {
            displayName = query.getString(query.getColumnIndexOrThrow(column))
        } catch (e: Exception) {
            // column missing or no row available, name stays empty
        } finally {
            IoUtils.close(query)
        }
        return displayName
    }

    /**
     * Extension-routed sources (map, map-data, recognised theme) stop here. Anything else is
     * wrapped as a single-path ImportData shown SIMPLE with view-and-centre. Display-only imports
     * get a no-op callback; normal ones get none.
     */
    private fun importSource(context: BaseActivity, importSource: ImportSource, displayOnly: Boolean) {
        if (importSourceIfValid(context, importSource)) {
            return
        }
        val importData = ImportData()
        val path = importSource.getName()
        // getName must be non-null for such sources, or the !! throws.
        importData.setPath(path!!)
        importData.setType(ImportContent.DisplayType.SIMPLE)
        importData.setMode(ImportContent.CenterAction.VIEW_AND_CENTER)
        importResult(context, importData, if (displayOnly) ImportCallbackNoOp() else null)
    }

    /**
     * Imports the files by absolute path as one titled batch.
     */
    fun importFiles(context: BaseActivity, title: CharSequence, file: List<File>) {
        importNames(context, title, writeNames(file))
    }

    /**
     * Builds a names-based ImportData shown SIMPLE with view-and-centre and launches it without a
     * callback.
     */
    fun importNames(context: BaseActivity, title: CharSequence, names: Array<String>) {
        val importData = ImportData()
        importData.setNames(names)
        importData.setTitle(title)
        importData.setType(ImportContent.DisplayType.SIMPLE)
        importData.setMode(ImportContent.CenterAction.VIEW_AND_CENTER)
        importResult(context, importData, null)
    }

    /**
     * Builds a fully specified path import marked done and replays it on the caller's thread to a
     * no-op callback, using the default display handler.
     */
    fun importWithParams(path: String, displayType: ImportContent.DisplayType, autoImport: Boolean, skipDialog: Boolean, centerAction: ImportContent.CenterAction) {
        val importData = ImportData()
        importData.setPath(path)
        importData.setType(displayType)
        importData.setAutoImport(autoImport)
        importData.setSkipDialog(skipDialog)
        importData.setMode(centerAction)
        importData.setDone(true)
        importResultWithCallback(importData, ImportCallbackNoOp())
    }

    /**
     * Auto-imports silently with no centering or display. When onCallerThread is false, dispatch runs in the
     * background.
     */
    fun importPath(path: String, importCallback: ImportCallback, onCallerThread: Boolean) {
        val importData = ImportData()
        importData.setPath(path)
        importData.setAutoImport(true)
        importData.setSkipDialog(true)
        importData.setMode(ImportContent.CenterAction.NO)
        importData.setType(ImportContent.DisplayType.NO)
        importData.setDone(true)
        importResultWithCallback(importData, importCallback, onCallerThread = onCallerThread)
    }

    /**
     * Sets the same type byte on every record as importDataList does, then stores the list under
     * key -1, which dispatchMapResult treats as having no group id. Details are hidden, and the
     * import view is launched without a callback.
     */
    fun importDataPoints(context: BaseActivity, list: List<ProfileRecord>) {
        val log = LogCategory.default
        if (log.minPriority.priority <= LogLevel.INFO.priority) {
            Logger4.i(LogFormatter.format(log, null), "importDataPoints(" + context + ", " + list + ')')
        }
        // The loop runs backwards but only changes each record in place, so the order has no
        // effect on the result.
        for (i in list.size - 1 downTo 0) {
            CoursePointUtils.setType(list[i], 48.toByte())
        }
        val hashtable = Hashtable<Long, List<ProfileRecord>>()
        hashtable[-1L] = list
        val mapResult = MapResult(hashtable)
        mapResult.setShowDetails(false)
        ImportLauncher.start(context, mapResult, null)
    }

    /**
     * Works like importDataPoints but builds an ImportLookup and lets the caller adjust it before
     * the launch.
     */
    fun importDataList(context: BaseActivity, list: List<TrackRecord>, callback: ((ImportLookup) -> Unit)? = null) {
        for (i in list.size - 1 downTo 0) {
            CoursePointUtils.setType(list[i], 48.toByte())
        }
        val hashtable = Hashtable<Long, List<TrackRecord>>()
        hashtable[-1L] = list
        val importLookup = ImportLookup(hashtable)
        importLookup.setShowDetails(false)
        // The callback runs synchronously before ImportLauncher.start, so its changes are part of
        // the launched content.
        if (callback != null) {
            callback.invoke(importLookup)
        }
        ImportLauncher.start(context, importLookup, null)
    }

    /**
     * Map and map-data routing is tried before theme routing, so a file matching both sets goes to
     * MapFileImporter.
     */
    private fun importSourceIfValid(context: BaseActivity, importSource: ImportSource): Boolean {
        return importSourceIfValidMain(context, importSource) || importSourceIfValidShort(context, importSource)
    }

    /**
     * Returns true only after handing the source and any extra map sources to MapFileImporter. A
     * media path with neither a map nor a map-data extension is left alone and returns false.
     */
    private fun importSourceIfValidMain(context: BaseActivity, importSource: ImportSource, mapSources: Array<ImportSource> = emptyArray()): Boolean {
        val imported: Boolean
        if (!FileExtensionSets.hasExtension(importSource.getMediaPath(), RouteFileMatcher.getMapExtensions())
            && !FileExtensionSets.hasExtension(importSource.getMediaPath(), RouteFileMatcher.getMapDataExtensions())) {
            imported = false
        } else {
            MapFileImporter.importFiles(context, importSource, mapSources)
            imported = true
        }
        return imported
    }

    /**
     * Theme-extension files that LocalThemeManager also accepts get a question dialog whose action
     * copies the theme. Files with a theme extension that the manager rejects return false and
     * fall through to other routes.
     */
    private fun importSourceIfValidShort(context: BaseActivity, importSource: ImportSource): Boolean {
        val isTheme = FileExtensionSets.hasExtension(importSource.getMediaPath(), FileExtensionSets.getThemeExtensions())
        var result = false
        if (!isTheme) {
            return false
        }
        if (LocalThemeManager.isThemeFile(importSource)) {
            QuickDialog(context, QuickDialog.Type.QUESTION, ThemeImportAction(importSource)).show()
            result = true
        }
        return result
    }

    /**
     * With onCallerThread true, dispatch runs on the caller's thread; otherwise it runs in BackgroundTasks.
     */
    fun importResultWithCallback(content: ImportContent, importCallback: ImportCallback, displayHandler: ImportDisplayHandler? = null, onCallerThread: Boolean = true) {
        // Without an explicit handler, DefaultImportDisplayHandler forwards display types to the
        // presenter.
        val handler = displayHandler ?: DefaultImportDisplayHandler()
        if (onCallerThread) {
            dispatchResult(content, importCallback, handler)
            return
        }
        // In this mode the call returns immediately, and all callbacks arrive from the background
        // task instead of the caller's thread.
        BackgroundTasks.launch {
            dispatchResult(content, importCallback, handler)
        }
    }

    /**
     * Validity is checked before onStart, so rejected content produces no callbacks at all.
     * ImportData, MapResult and ImportLookup each have their own replay; any other ImportContent
     * throws IllegalArgumentException.
     */
    private fun dispatchResult(content: ImportContent, importCallback: ImportCallback, displayHandler: ImportDisplayHandler) {
        if (!isResultValid(content)) {
            return
        }
        importCallback.onStart(content, displayHandler)
        if (content is ImportData) {
            dispatchData(content, importCallback)
            return
        }
        if (content is MapResult) {
            dispatchMapResult(content, importCallback)
            return
        }
        if (content !is ImportLookup) {
            throw IllegalArgumentException("Unsupported type of content: $content")
        }
        dispatchLookup(content, importCallback)
    }

    /**
     * Validation happens synchronously, but ImportLauncher is started from ImportTimer.post rather
     * than directly.
     */
    fun importResult(context: BaseActivity, content: ImportContent, importCallback: ImportCallback?) {
        if (!isResultValid(content)) {
            return
        }
        ImportTimer.post {
            ImportLauncher.start(context, content, importCallback)
        }
    }

    /**
     * Kind 0 hands all paths to FileParser, which requires the callback to also be a
     * ParserListener, or the cast throws ClassCastException. Kinds 1 and 2 wrap every path in one
     * group, reporting null name, details, icon and comment around each file along with its
     * detected data or map format. Any other kind throws.
     */
    private fun dispatchData(importData: ImportData, importCallback: ImportCallback) {
        when (importData.getKind()) {
            0 -> {
                val files = importData.getPaths().map { File(it) }
                FileParser.parse(files.toTypedArray(), importCallback as ParserListener)
            }
            1 -> {
                importCallback.onGroupStart()
                for (path in importData.getPaths()) {
                    importCallback.onGroupName(null)
                    importCallback.onGroupDetails(null, null, null)
                    val file = File(path)
                    importCallback.onDataFile(file, FileFormats.detectDataFormat(file))
                    importCallback.onGroupIcon(null)
                    importCallback.onGroupComment(null)
                }
                importCallback.onGroupEnd()
            }
            2 -> {
                importCallback.onGroupStart()
                for (path in importData.getPaths()) {
                    importCallback.onGroupName(null)
                    importCallback.onGroupDetails(null, null, null)
                    val file = File(path)
                    importCallback.onMapFile(file, FileFormats.detectMapFormat(file))
                    importCallback.onGroupIcon(null)
                    importCallback.onGroupComment(null)
                }
                importCallback.onGroupEnd()
            }
            else -> throw IllegalArgumentException("Unsupported type of FileImport content: " + importData.getKind())
        }
    }

    /**
     * Each map key becomes one group of records, in Hashtable's unspecified key order. Key -1
     * skips setGroupId, so the group id keeps whatever value it had. For example, keys -1 and 5
     * emit one group without setting an id, and one after setting the id to 5.
     */
    private fun dispatchMapResult(mapResult: MapResult, importCallback: ImportCallback) {
        for (entryId in mapResult.getMap().keys) {
            if (entryId != -1L) {
                mapResult.setGroupId(entryId)
            }
            val list = mapResult.getMap()[entryId]!!
            importCallback.onGroupStart()
            importCallback.onGroupName(null)
            importCallback.onGroupDetails(null, null, null)
            for (record in list) {
                importCallback.onRecord(record, null)
            }
            importCallback.onGroupIcon(null)
            importCallback.onGroupComment(null)
            importCallback.onGroupEnd()
        }
    }

    /**
     * Uses the same group replay as dispatchMapResult, but reports each entry through onCatalog by
     * index.
     */
    private fun dispatchLookup(importLookup: ImportLookup, importCallback: ImportCallback) {
        for (entryId in importLookup.getMap().keys) {
            if (entryId != -1L) {
                importLookup.setGroupId(entryId)
            }
            val catalog = importLookup.getMap()[entryId]!!
            importCallback.onGroupStart()
            importCallback.onGroupName(null)
            importCallback.onGroupDetails(null, null, null)
            for (i in 0 until catalog.size) {
                importCallback.onCatalog(catalog[i], null)
            }
            importCallback.onGroupIcon(null)
            importCallback.onGroupComment(null)
            importCallback.onGroupEnd()
        }
    }

    /**
     * Invalid content is logged at warn level. Valid content that shouldImport declines is treated
     * as already handled and logged at debug level. Both cases return false, so callers stop.
     */
    private fun isResultValid(content: ImportContent): Boolean {
        if (!content.isValid()) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(log, null), "areParamsValid(" + content + "), attempt to import invalid parameters")
            }
            return false
        }
        if (!content.shouldImport()) {
            val log = LogCategory.default
            if (log.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(log, null), "areParamsValid(" + content + "), data handled by params")
            }
            return false
        }
        return true
    }

    /**
     * Sources whose name is null are skipped, so the result can be shorter than items.
     */
    private fun readNames(items: Array<ImportItem>): Array<String> {
        val names = ArrayList<String>()
        for (item in items) {
            val name = ImportSource(item.getUri()).getName()
            if (name != null) {
                names.add(name)
            }
        }
        return names.toTypedArray()
    }

    private fun writeNames(list: List<File>): Array<String> {
        return list.map { it.absolutePath }.toTypedArray()
    }

    /**
     * Looks next to the track for a companion waypoint file, trying NAME-wpts.gpx before
     * NAME_wpt.gpx. For example, /t/a.gpx checks /t/a-wpts.gpx, then /t/a_wpt.gpx. An empty path
     * or no match gives null.
     */
    fun findWaypointsFile(trackPath: String): String? {
        if (trackPath.length == 0) {
            return null
        }
        val directory = FileUtils2.getDirectory(trackPath)
        val name = FileUtils2.getNameWithoutExtension(trackPath)
        val file = File(directory, "$name-wpts.gpx")
        if (file.exists()) {
            return file.absolutePath
        }
        val file2 = File(directory, name + "_wpt.gpx")
        return if (file2.exists()) file2.absolutePath else null
    }

    /**
     * Extracts data-extension entries into an IMPORT subfolder named by the file's hashCode. When
     * asked, it then removes waypoint files whose matching track was extracted too.
     */
    fun importZip(file: File, skipWaypointFiles: Boolean): List<String> {
        val targetDir = File(AppDirectories.getDirectory(AppDirectories.Type.IMPORT), file.hashCode().toString())
        val list = UtilsZip.extract(file, targetDir, RouteFileMatcher.getDataExtensions(), true)
        if (skipWaypointFiles) {
            // drop waypoint files that belong to an extracted track file
            for (i in list.size - 1 downTo 0) {
                // Walking backwards keeps the indices of unvisited entries valid when removeAt
                // shifts later ones.
                val path = list[i]
                if (path.endsWith("-wpts.gpx")) {
                    // Strips the 9-character suffix -wpts.gpx. For example, /x/a-wpts.gpx gives
                    // base /x/a and is removed only if /x/a.gpx is also in the list.
                    val base = path.substring(0, path.length - 9)
                    if (list.contains("$base.gpx")) {
                        list.removeAt(i)
                    }
                }
            }
        }
        return list
    }

    /**
     * Same as importDataList without a callback.
     */
    fun importAll(context: BaseActivity, list: List<TrackRecord>) {
        importDataList(context, list)
    }
}
