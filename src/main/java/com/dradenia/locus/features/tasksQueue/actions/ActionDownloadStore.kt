package com.dradenia.locus.features.tasksQueue.actions
import o.ResourceUtils

import android.widget.Button
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit
import o.TaskActions
import o.ActionResult
import o.ActivityProvider
import o.AppContext
import o.AesCrypto
import o.AesKeyHelper
import o.AppSettings
import o.ArchiveExtractor
import o.BaseProgressElement as BaseAction
import o.BaseActivity
import o.ByteReader
import o.ByteWriter
import o.DisplayFormatter
import o.ErrorReporter
import o.ErrorResult
import o.ExecutionMode
import o.FileCrypto
import o.FileHelper
import o.FileMetadata
import o.FileNameUtils
import o.HashUtils
import o.HttpClientManager
import o.HttpUtils
import o.IoUtils
import o.ItemDownloader
import o.ItemInfo
import o.JsonParser
import o.LocalFile
import o.LogLevel
import o.MemoryFileHandler
import o.MetadataLoader
import o.Outcome
import o.ReadListener
import o.SizeFormatter
import o.AppDirs as StorageDirs
import o.StorageRoot
import o.StoreDatabase
import o.StoreItem
import o.StoreItemManager
import o.StoreItemVersion
import o.StreamCopier
import o.StringUtils
import o.TempFileFactory
import o.TrackHandler
import o.ToolbarRect as ViewRefresher
import o.LogCategory
import o.LogFormatter
import app.Logger4

class ActionDownloadStore() : BaseAction() {

    internal var item: StoreItem? = null
    private var itemVersion: StoreItemVersion? = null

    /**
     * This is a hash of the current user's encrypt key, taken when the action is created.
     * execute() compares it with the user at run time, so a task queued under one profile refuses
     * to run under another.
     */
    private var itemOwnerId = HashUtils.hash(getCachedUserId())

    private var downloadedBytes: Long = 0

    internal data class DownloadParameters(
            /**
             * Item that is downloaded.
             */
            val item: StoreItem,

            /**
             * Related item version.
             */
            val itemVersion: StoreItemVersion,

            /**
             * Directory to download data into.
             */
            val downloadDir: LocalFile,

            /**
             * File on which store data.
             */
            val downloadFileTemp: LocalFile,

            /**
             * Name of downloader temp-file.
             */
            val fileNameTemp: String)

    /**
     * Constructor.
     * @param item store item
     * @param itemVersion version to download
     */
    constructor(item: StoreItem, itemVersion: StoreItemVersion): this() {
        this.item = item
        this.itemVersion = itemVersion
    }

    @SuppressWarnings("ReturnCount")
    override fun execute(): ActionResult {
        LogCategory.default.let { logConfig ->
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "execute(), item: $item, version: $itemVersion")
            }
        }
        try {
            // check item ownership against current user
            val userId = getCachedUserId()
            if (HashUtils.hash(userId) != itemOwnerId) {
                throw DownloadFromStoreException(ErrorResult.create(
                        12545,
                        "T:Invalid owner of item, please download item over Store again"))
            }

            // prepare basic parameters for download
            downloadedBytes = 0L
            // downloadedBytes is reset just above, so a repeated execute() does not add to the
            // previous count.
            val parameters = prepareDownloadParameters()
            LogCategory.default.let { logConfig ->
                if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logConfig, null),
                            "execute(), parameters: $parameters")
                }
            }

            // get metadata of file which user wants to download
            return when (val outcome = doActionGetMetadata(parameters)) {
                is Outcome.Success -> {
                    val metadata = outcome.value

                    // check free space on device
                    checkFreeSpace(parameters, metadata)

                    // download data from server
                    val downloadResult = doActionDownload(parameters, metadata)
                    if (downloadResult.isError) {
                        // we have some download error. No sense continue
                        return ActionResult(downloadResult)
                    }

                    // validate downloaded data
                    val validateResult = doActionValidateDownload(
                            parameters.downloadFileTemp, 1, parameters)
                    if (validateResult.isError) {
                        // there occurred some validation error. No sense continue
                        return ActionResult(validateResult)
                    }

                    // perform action after download (unzip, notify OK)
                    doActionAfterDownload(parameters, metadata)
                }
                else -> {
                    ActionResult((outcome as Outcome.Failure).error)
                }
            }
        } catch (dfs: DownloadFromStoreException) {
            LogCategory.default.let { logConfig ->
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(dfs, LogFormatter.format(logConfig, null), "execute()")
                }
            }
            ErrorReporter.report(dfs)
            return ActionResult(dfs.result)
        } catch (e: Exception) {
            LogCategory.default.let { logConfig ->
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logConfig, null), "execute()")
                }
            }
            ErrorReporter.report(e)
            val result = ErrorResult.create(12555,
                    message=ResourceUtils.get(R.string.unexpected_problem) + ", " + e.message, cause=e)
            return ActionResult(result)
        }
    }


    /// DOWNLOAD ACTION

    /**
     * Prepare basic parameters for download.
     */
    private fun prepareDownloadParameters(): DownloadParameters {
        // in proper case object must be already initialized
        val item = this.item ?: throw DownloadFromStoreException(
                12542,
                "T:Invalid 'item', try to download item over Store again")
        // Both fields are null when the no-arg constructor is used and readObject found no stored
        // value.
        val itemVersion = this.itemVersion ?: throw DownloadFromStoreException(
                    12543,
                    "T:Invalid 'itemVersion', try to download item over Store again")

        // prepare file name of temporary file
        val fileName = FileNameUtils.fileNameOf(itemVersion.file().url())
        // The temp name is the URL's file name plus ".tmp", for example "map.zip" becomes
        // "map.zip.tmp". Because the name is stable, a later run finds the partial file and
        // resumes it.
        val fileNameTemp = "$fileName.tmp"

        // prepare source directory for downloads
        val downloadDir = FileHelper.toLocalFile(itemVersion.file()) ?: throw DownloadFromStoreException(
                12547,
                ResourceUtils.format(R.string.unable_to_manipulate_with_file_X,
                            itemVersion.file().path()))

        // prepare file over which we download data
        val downloadFileTemp = getDownloadFileTemp(item, itemVersion, downloadDir, fileNameTemp)
                ?: throw DownloadFromStoreException(
                        12547,
                        ResourceUtils.format(R.string.unable_to_manipulate_with_file_X, fileNameTemp))

        // we have all basic values ready
        return DownloadParameters(item, itemVersion, downloadDir, downloadFileTemp, fileNameTemp)
    }

    /**
     * Get or create new temp file where data download into.
     *
     * @param item store item to download
     * @param downloadDir target directory where to download data
     * @param fileNameTemp name of downloader temp-file
     * @return file (if exists) or <code>null</code>
     */
    private fun getDownloadFileTemp(item: StoreItem, itemVersion: StoreItemVersion,
            downloadDir: LocalFile, fileNameTemp: String): LocalFile? {
        // A valid item and version are downloaded into the shared DOWNLOAD_02 directory, and
        // anything else goes straight into the target directory. doActionAfterDownload tests the
        // same condition to decide whether to decrypt, so the two checks must stay in sync.
        val fileDirTemp = when {
            // valid item and version are downloaded into the common download directory
            FileHelper.isValid(item)
                    && FileHelper.isValid(itemVersion) -> {
                LocalFile(
                        StorageDirs.getDirCache(StorageDirs.CacheDir.DOWNLOAD_02).path)
            }

            // otherwise download into the item's directory
            else -> {
                downloadDir
            }
        }

        // try to get file in the directory, otherwise create a new one
        return fileDirTemp.child(fileNameTemp, directory = false)
                ?: TempFileFactory.create(
                            fileDirTemp, fileNameTemp)
    }

    /**
     * Main method responsible for retrieving information about file. This
     * method also return final URL.
     *
     * @param parameters parameters used during action
     */
    private fun doActionGetMetadata(parameters: DownloadParameters): Outcome<FileMetadata> {
        // response helper
        var outcome: Outcome<FileMetadata> = Outcome.Failure(-1)

        // perform request
        MetadataLoader.instance().load(object : MetadataLoader.Callback() {
            override fun onSuccess(result: Any) {
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null),
                                "doActionGetMetadata($parameters), onSuccess($result), new url: $result")
                    }
                }
                // Assigning from the callback works only because the load runs in
                // ExecutionMode.SYNC, so the callback has already run when outcome is returned. If
                // neither callback fires, the initial Failure(-1) is returned.
                outcome = Outcome.Success(result as FileMetadata)
            }

            override fun onFailed(errorCode: Int) {
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(null, LogFormatter.format(logConfig, null),
                                "doActionGetMetadata($parameters), onFailed($errorCode)")
                    }
                }
                outcome = Outcome.Failure(errorCode, "T:Unable to obtain item metadata, try again later.")
            }
        }, parameters.item.id(), parameters.itemVersion.version(),
                getRangeOffsetValue(parameters) != null, ExecutionMode.SYNC)

        // return result
        return outcome
    }

    /**
     * The required size is in whole MB, truncated by integer division. When the file will be
     * unpacked, the archive and its content exist at the same time, so both sizes are added. For
     * example, 300 MB plus 900 MB final gives 1200, and 5.9 MB without unpacking gives 5. If space
     * is short, 12548 is thrown with the formatted path.
     */
    private fun checkFreeSpace(downloadParameters: DownloadParameters, metadata: FileMetadata) {
        // get size of file we want to download
        val fileSize = downloadParameters.itemVersion.file().run {
            // check size for normal file
            val fileSize1 = length()
            // add final size in case the file will be unpacked
            val fileSize2 = if (metadata.deleteSource()) fileSize1 + lengthFinal() else fileSize1
            // we want size in MBs
            fileSize2 / 1024 / 1024
        }

        // check available free space
        LogCategory.default.let { logConfig ->
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null), "checkFreeSpace(), requiredSpace: $fileSize")
            }
        }
        if (!StorageRoot.hasFreeSpace(downloadParameters.downloadDir.path(), fileSize, false)) {
            val message = downloadParameters.downloadDir.path()
                    .run { this.toString() }
            throw DownloadFromStoreException(
                    12548, message)
        }
    }

    /**
     * Main method which execute download itself.
     *
     * @param parameters parameters used during action
     * @param metadata metadata with final (download) URL
     * @return action result
     */
    private fun doActionDownload(parameters: DownloadParameters, metadata: FileMetadata)
            : ErrorResult {
        LogCategory.default.let { logConfig ->
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null), "doActionDownload($parameters, $metadata)")
            }
        }

        // prepare a request for data download
        val request = HttpClientManager.newRequest(metadata.downloadUrl())
        HttpUtils.setAllowRedirects(request, true)
        var append = false

        // check start offset if we continue in downloading
        getRangeOffsetValue(parameters)?.let {
            // This resumes from the bytes already on disk. For example, with 40 MB on disk out of
            // 100 MB, the range is given 40 MB and 100 MB, and downloadedBytes starts at 40 MB, so
            // progress includes the earlier part.
            HttpUtils.setRange(request, it[0], it[1])
            downloadedBytes = it[0]
            // If the temp file already holds the full expected length, no request is sent and
            // success is returned. The md5 validation still runs afterwards.
            if (downloadedBytes == it[1]) {
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null),
                                "  item already downloaded, continue in actions")
                    }
                }
                // file already downloaded
                return ErrorResult.success()
            }
            // Opening in append mode places new bytes after the partial content instead of
            // overwriting it.
            append = true
        }

        // execute request
        val response = HttpClientManager.execute(request.build(), { it.timeout(120L, TimeUnit.SECONDS) })

        // check response
        if (!response.isSuccessful) {
            // The response is closed here because the listener that normally closes it is never
            // created on this path.
            IoUtils.closeQuietly(response)
            return HttpUtils.toErrorResult(response)
        } else {
            // actual data download
            var result: ErrorResult? = null
            val outputStream = parameters.downloadFileTemp.openOutput(
                    AppContext.get(), append)
            val socketInputListener = object : ReadListener() {

                private var progress: Int = 0
                private val downloadSize: Long = parameters.itemVersion.file().length()

                override fun isCancelled(): Boolean {
                    return paused
                }

                // downloadedBytes already includes the resume offset. For example, 60 MB done of
                // 120 MB gives 50. When the archive will be unpacked, the download fills only 0–50
                // of the bar, and extraction fills the rest.
                override fun onProgress(bytesRead: Int, totalRead: Long) {
                    // current downloaded size
                    downloadedBytes += bytesRead

                    // check progress value
                    progress = 0
                    // A length of -1 means the size is unknown, so the percentage stays 0 while
                    // the byte text still updates.
                    if (downloadSize != -1L) {
                        progress = (downloadedBytes / downloadSize.toDouble() * 100.0).toInt()
                    }

                    // prepare text
                    val downloadSizeTxt = DisplayFormatter.format(downloadedBytes.toDouble(), 0) +
                            " / " + DisplayFormatter.format(downloadSize.toDouble(), 0)

                    // update notification info
                    if (metadata.deleteSource()) {
                        onProgressChanged(downloadSizeTxt, progress / 2)
                    } else {
                        onProgressChanged(downloadSizeTxt, progress)
                    }
                }

                override fun onFinished(interrupted: Boolean) {
                    LogCategory.default.let { logConfig ->
                        if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logConfig, null),
                                    "doActionDownloadPart(), finished: ${response.body}, " +
                                    "interrupted: $interrupted, isActive: ${!paused}")
                        }
                    }

                    // close streams
                    IoUtils.closeQuietly(response)
                    if (outputStream != null) {
                        IoUtils.closeQuietly(outputStream)
                    }

                    // return actual result
                    result = if (!interrupted) {
                        ErrorResult.success()
                    } else {
                        // prepare action object
                        val text = ResourceUtils.format(R.string.downloading_X_interupted,
                                parameters.item.name())
                        ErrorResult.create(10601,
                                message=text)
                    }
                }
            }

            val inputStream = HttpUtils.stream(response)
            if (inputStream == null || outputStream == null) {
                IoUtils.closeQuietly(response)
                if (outputStream != null) {
                    IoUtils.closeQuietly(outputStream)
                }
            }
            // The copy is synchronous. The listener's onFinished sets result and closes both
            // streams before copy returns, and the result!! below relies on that.
            StreamCopier.copy(inputStream!!, outputStream!!, socketInputListener)

            // log download
            val item = parameters.item.id()
            val value = parameters.itemVersion.file().length()
            // The full expected length is logged, even when this run transferred only the
            // remainder.
            ItemDownloader.log("store", item.toString(), value)

            // return result set by the listener
            return result!!
        }
    }

    /**
     * Get valid parameters for download range.
     * @return valid range offset value. Values has valid start and end if download
     * is valid. Value has null if there is no active downloading.
     */
    private fun getRangeOffsetValue(parameters: DownloadParameters): LongArray? {
        // expected length of the complete file
        val expectedLength = parameters.itemVersion.file().length()

        // length of already downloaded part
        val startOffset: Long = when {
            parameters.downloadFileTemp.exists() -> {
                parameters.downloadFileTemp.length()
            }
            else -> 0L
        }

        // A failed require throws IllegalArgumentException, which execute() reports as the generic
        // 12555 error. The length check applies only when the expected length is at least 1, so 0
        // or -1 skips it.
        require(startOffset >= 0) { "Negative startOffset:$startOffset" }
        require(!(expectedLength >= 1 && startOffset > expectedLength)
        ) { "startOffset > expectedLength: $startOffset $expectedLength" }

        // return range only if part of file is already downloaded
        return when {
            // A null return means a fresh download. The same null test is also passed to the
            // metadata loader.
            startOffset > 0L -> {
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null),
                                "getRangeOffsetValue(), startOffset: $startOffset, expectedLength: $expectedLength")
                    }
                }
                longArrayOf(startOffset, expectedLength)
            }
            else -> null
        }
    }

    /**
     * Perform md5 hash validation of newly downloaded file.
     *
     * @param downloadFile file to check
     * @param testNo current testNo of validation
     * @return result of validation
     */
    private fun doActionValidateDownload(downloadFile: LocalFile, testNo: Int,
            parameters: DownloadParameters): ErrorResult {
        LogCategory.default.let { logConfig ->
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "doActionValidateDownload($downloadFile, $testNo, $parameters)")
            }
        }

        // if file does not exists - do nothing
        if (!downloadFile.exists()) {
            LogCategory.default.let { logConfig ->
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(logConfig, null),
                            "doActionValidateDownload($downloadFile, $testNo), file not exists!")
                }
            }
            return ErrorResult.create(12549,
                    message="T:Downloaded file does not exists")
        }

        // get md5 hashes
        val testMd5 = FileCrypto.md5(downloadFile)
        // The comparison below ignores case, and a null computed hash always counts as a mismatch.
        val originalMd5 = parameters.itemVersion.file().md5()
        LogCategory.default.let { logConfig ->
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "doActionValidateDownload($downloadFile, $testNo), test > downloaded: $testMd5, " +
                        "length: ${downloadFile.length()}")
            }
        }
        LogCategory.default.let { logConfig ->
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null),
                        "doActionValidateDownload($downloadFile, $testNo), test > expected: $originalMd5, " +
                        "length: ${parameters.itemVersion.file().length()}, " +
                        "lengthFinal: ${parameters.itemVersion.file().lengthFinal()}")
            }
        }

        // compare hashes
        if ((testMd5 == null || !testMd5.equals(originalMd5, true))) {
            LogCategory.default.let { logConfig ->
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(logConfig, null),
                            "doActionValidateDownload($downloadFile, $testNo), md5 hash do not match, " +
                            "test no. $testNo")
                }
            }

            // The same file is hashed at most three times (testNo 1, 2 and 3), with a 5 s sleep
            // between checks, which is about 10 s of waiting in total. Nothing is downloaded
            // again, and an interrupt during the sleep only shortens the wait.
            return when {
                // maybe try again
                testNo < 3 -> {
                    // sleep before another hash verification
                    try {
                        Thread.sleep(5000)
                    } catch (e2: InterruptedException) {
                        // ignore
                    }

                    doActionValidateDownload(downloadFile, testNo + 1, parameters)
                }

                // delete file because otherwise there is a problem for another pause / resume
                else -> {
                    // delete downloaded file
                    downloadFile.delete()
                    val text = ResourceUtils.get(R.string.problem_with_download_item)
                    ErrorResult.create(12549, message=text)
                }
            }
        }

        // we are OK with this download, we have content & hashes do match
        return ErrorResult.success()
    }

    /**
     * Perform some action after successful download. In this action we can
     * do operations like: extract file, make call, set notification.
     *
     * @param parameters parameters used during action
     * @param metadata metadata of downloaded file
     */
    private fun doActionAfterDownload(parameters: DownloadParameters,
            metadata: FileMetadata): ActionResult {
        LogCategory.default.let { logConfig ->
            if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logConfig, null), "doActionAfterDownload($parameters, $metadata)")
            }
        }

        val fileOriginal = parameters.itemVersion.file()

        val fileName = FileNameUtils.fileNameOf(parameters.itemVersion.file().url()!!)
        // The branch choice must match getDownloadFileTemp. When item and version pass
        // FileHelper.isValid, the temp file sits in DOWNLOAD_02, and its whole content is read
        // into memory, decrypted and written into downloadDir. Otherwise the temp file already
        // sits in downloadDir, so it can be extracted in place or renamed there.
        val fileToUnpack = when {
            // valid item and version are converted into a new file
            FileHelper.isValid(parameters.item) &&
                    FileHelper.isValid(parameters.itemVersion) -> {
                // convert content of downloaded file
                val content = AesCrypto.decrypt(
                        FileCrypto.readBytes(parameters.downloadFileTemp), AesKeyHelper.key(),
                        AesCrypto.CipherMode.CBC, AesCrypto.Padding.NoPadding)

                // prepare target download name and directory
                val downloadedFinalName = FileNameUtils.fileNameOf(fileName) + "lbz"
                val downloadedFinal = TempFileFactory.create(
                        parameters.downloadDir, downloadedFinalName)!!

                // write bytes to file
                FileCrypto.write(content, downloadedFinal)

                // delete original file
                FileCrypto.delete(parameters.downloadFileTemp, false)

                // return result
                downloadedFinal
            }

            // in case we will unpack file, we want use file with temp format
            metadata.deleteSource() -> {
                parameters.downloadFileTemp
            }

            else -> {
                // rename temp file to source file name
                parameters.downloadFileTemp.rename(fileName)
                // The lookup must find the renamed file. If the rename failed, !! throws, and
                // execute() reports the exception as 12555.
                val fileToUnpack = parameters.downloadDir.child(fileName, directory = false)!!

                // return value
                fileToUnpack
            }
        }

        // prepare list of files for database
        val filesForDatabase: MutableList<String> = when {
            metadata.deleteSource() -> {
                // unpack package
                val extractListener = object : ArchiveExtractor.Listener {

                    // prepare special progress text
                    private val prefixText = ResourceUtils.get(R.string.extracted) + ": "

                    // prepare objects for internal operations
                    val files = ArrayList<String>()
                    private var lastProgress: Int = 0
                    var finished: Boolean = false

                    override fun onProgress(currentLocation: Long, progress: Int) {
                        if (progress != lastProgress) {
                            // Extraction maps onto the upper half of the bar, so 40% extracted
                            // shows 70. An update is sent only when the percentage changes.
                            onProgressChanged(prefixText + progress + "%", progress / 2 + 50)
                            lastProgress = progress
                        }
                    }

                    override fun onFile(file: String, finalFile: LocalFile) {
                        val ii = ItemInfo.read(finalFile)
                        if (ii?.info() != null) {
                            // write extra information for unpacked files
                            updateItemInformation(ii, parameters)
                            ItemInfo.write(finalFile, ii)
                        }

                        // store file name
                        files.add(file)
                    }

                    override fun onFinished(success: Boolean, unpackedFiles: List<LocalFile>) {
                        // finished becomes true only through this callback. If the extractor never
                        // reports, finished stays false and the result is 12550.
                        finished = success
                    }
                }

                // perform unpack and return result
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null),
                                "doActionAfterDownload(), unpack '$fileToUnpack' to '${parameters.downloadDir}'")
                    }
                }
                ArchiveExtractor.extract(fileToUnpack, parameters.downloadDir, listener = extractListener)

                // check if action was not interrupted during unpacking
                if (paused) {
                    // A pause during extraction returns 12540 before any database record or info
                    // file is written.
                    return ActionResult(ErrorResult.create(12540))
                }
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logConfig, null),
                                "doActionAfterDownload(), extract finished: ${extractListener.finished}")
                    }
                }

                // if the extraction was not successful
                if (!extractListener.finished) {
                    val error = ErrorResult.create(12550,
                            "T:Problem during extraction")
                    return ActionResult(error)
                }

                // if file was bigger than 50MB
                if (fileToUnpack.length() > 50 * 1024 * 1024) {
                    // The threshold applies to the archive size, 50 * 1024 * 1024 = 52,428,800
                    // bytes, not to the unpacked size.
                    StoreDatabase.instance().gc()
                }

                // return correct names for database
                getFilesForDatabase(parameters.itemVersion.file().path(), extractListener.files)
            }

            else -> {
                // in case there is no extraction needed, just return proper
                // name of downloaded file
                val filesForDatabase = ArrayList<String>()
                // When there is no extraction, the only record is the downloaded file's path
                // relative to the version path.
                filesForDatabase.add(
                        getRelativePath(parameters.itemVersion.file().path(), fileToUnpack.name()))
                filesForDatabase
            }
        }

        // generate info file
        val infoFile = generateInfoFile(fileToUnpack, parameters, metadata)
        if (infoFile != null) {
            filesForDatabase.add(getRelativePath(
                    parameters.itemVersion.file().path(), infoFile.name()))
        }

        // inform manager about changes
        StoreItemManager.refresh(fileOriginal)

        // check paused flag
        if (paused) {
            // The pause flag is checked again after the refresh, so a paused action skips the type
            // handlers, the database update and the deletion.
            return ActionResult(ErrorResult.create(12540))
        }

        // handle downloaded file by its type
        when {
            // handle 'Memory file'
            MemoryFileHandler.isMemoryFile(fileOriginal) -> {
                // Only the first matching branch runs, so a file that is both a memory file and a
                // track is handled as a memory file only.
                if (!MemoryFileHandler.handleMemoryFile(parameters.item, fileToUnpack)) {
                    return ActionResult(ErrorResult.create(12551,
                            "T:Problem with after-handling of `memory file`, this needs report!"))
                }

                resolveAndCancel(metadata)
            }

            // handle track
            TrackHandler.isTrack(fileOriginal.path()) -> {
                if (!TrackHandler.handleTrack(parameters.item, fileToUnpack)) {
                    return ActionResult(ErrorResult.create(12552,
                            "T:Problem with after-handling of `track`, this needs report!"))
                }

                resolveAndCancel(metadata)
            }

            // handle normal store item
            StoreItemManager.isHandled(parameters.item) -> {
                // task!! throws when no task is attached, and execute() reports that as 12555.
                task!!.cancel(true)
            }
        }
        // update database information about downloaded files
        if (filesForDatabase.size > 0) {
            // An empty list skips the database write entirely.
            StoreDatabase.instance().addFiles(parameters.item.id(),
                    parameters.itemVersion.version(), filesForDatabase)
        }

        // delete downloaded file
        if (metadata.isDelete) {
            LogCategory.default.let { logConfig ->
                if (logConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logConfig, null),
                            "doActionAfterDownload(), deleteSource: ${metadata.isDelete}")
                }
            }
            // This only logs that the file being deleted was not an extracted archive. The
            // deletion below still happens.
            if (!metadata.deleteSource()) {
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(null, LogFormatter.format(logConfig, null),
                                "doActionAfterDownload(), attempt to delete download, unpacked, file")
                    }
                }
            }

            // delete file
            fileToUnpack.delete()
        }

        // return correct result
        return ActionResult(ErrorResult.success())
    }

    /**
     * Mark source for deletion and cancel the task.
     */
    private fun resolveAndCancel(metadata: FileMetadata) {
        // The current deleteSource() value is passed back unchanged, so only the second flag is
        // set to true.
        metadata.setDeleteSource(metadata.deleteSource(), true)
        task!!.cancel(true)
    }


    /// METADATA, INFO FILE MANAGEMENT

    /**
     * Save essentials info about item into external app directory.
     * @param fileToUnpack final unpacked file
     * @param parameters parameters used during item downloading
     * @return reference to written file
     */
    @SuppressWarnings("ReturnCount")
    private fun generateInfoFile(fileToUnpack: LocalFile, parameters: DownloadParameters,
            metadata: FileMetadata): LocalFile? {

        // without valid version and without path, there is nothing to write
        if (!FileHelper.isValid(parameters.itemVersion)
                && !StringUtils.hasText(metadata.path())) {
            // Null is returned only when the version is invalid and the metadata path is blank.
            return null
        }

        // update values descriptor
        val itemInfo = ItemInfo()
        updateItemInformation(itemInfo, parameters)

        // make a metadata record
        if (FileHelper.isValid(parameters.item) && itemInfo.info() != null) {
            itemInfo.info()!!.write(
                    fileToUnpack,
                    parameters.item.id(),
                    parameters.itemVersion.version(),
                    true,
                    metadata.path(),
                    getCachedUserId())
        }

        // try to store information file
        return ItemInfo.write(fileToUnpack, itemInfo)
    }

    /**
     * Update information descriptor by values we have during downloading main
     * item.
     */
    private fun updateItemInformation(
            ii: ItemInfo,
            parameters: DownloadParameters) {
        // prepare main info holder
        var info = ii.info()
        // An existing info is reused, so any fields not set here, such as those read from an
        // unpacked file, are kept.
        if (info == null) {
            info = ItemInfo.Info()
        }

        // set content main data
        info.name().set(parameters.item.name())
        info.description().set(parameters.item.description())
        info.setAuthor(parameters.item.author())

        // prepare related data
        info.setServerURL(parameters.item.url())
        for (f in StoreItemManager.attachments(parameters.item)) {
            info.addAttachment(f)
        }

        // store item into holder
        ii.set(info)
    }


    /// COMMON METHODS

    private fun getFilesForDatabase(relativeDir: String, files: List<String>): MutableList<String> {
        val result = ArrayList<String>()
        when {
            // An empty extraction list yields an empty result and only a warning. The database
            // update is then skipped unless an info file was written.
            files.isEmpty() -> {
                LogCategory.default.let { logConfig ->
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                                "getFilesForDatabase($relativeDir, $files), no headers available")
                    }
                }
            }
            else -> {
                for (i in files.indices) {
                    val add = getRelativePath(relativeDir, files[i])
                    result.add(add)
                }
            }
        }
        return result
    }

    private fun getRelativePath(base: String, item: String): String {
        var base = base
        var item = item
        // For example, ("maps", "a/b/") gives "maps/a/b" and ("maps/", "x") gives "maps/x". Only
        // one trailing slash is removed.
        if (!base.endsWith("/")) {
            base += "/"
        }
        if (item.endsWith("/")) {
            item = item.substring(0, item.length - 1)
        }
        return base + item
    }

    override fun updateActionButton(button: Button, rects: ViewRefresher): Boolean {
        // Without a task the button is left untouched and false is returned.
        val t = task ?: run {
            LogCategory.default.let { logConfig ->
                if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logConfig, null),
                            "updateActionButton($button, $rects), incorrect task")
                }
            }
            return false
        }

        // step 1: check correct state
        if (t.state != app.BaseTask.State.FINISHED_SUCCESS) {
            // Only tasks that finished successfully get the display button.
            return false
        }

        // step 2: set correct button value and action
        button.setText(R.string.display)
        button.setOnClickListener {
            TaskActions.bindActionButton(
                    ActivityProvider.currentActivity()!!, button, item!!) {
                rects.refresh()
            }
        }

        // everything was OK
        return true
    }

    /**
     * Get encryption key of current user profile. If no profile or key is
     * available, return empty string.
     */
    private fun getCachedUserId(): String {
        // A missing profile and a profile without a key give the same value, so each passes the
        // owner check against the other.
        return AppSettings.userProfile?.encryptKey ?: ""
    }


    /// STREAM METHODS

    override fun getVersion(): Int {
        return 0
    }

    /**
     * The read order must mirror writeObject exactly: a flag and JSON for item, a flag and JSON
     * for itemVersion, then the owner hash. Changing the layout in one method without the other
     * corrupts queued tasks. The stored hash replaces the one computed at construction, so the
     * owner check compares against the user who created the task.
     */
    override fun readObject(i: Int, ois: ByteReader) {
        // read parameter objects
        if (ois.readBoolean()) {
            item = StoreItem(JsonParser.read(
                    ois.readString()))
        }
        if (ois.readBoolean()) {
            itemVersion = StoreItemVersion(JsonParser.read(
                    ois.readString()))
        }

        // read main header
        itemOwnerId = ois.readString()
    }

    /**
     * Only the owner hash is stored, never the key itself.
     */
    override fun writeObject(v: ByteWriter) {
        // write parameter objects
        if (item != null) {
            v.writeBoolean(true)
            v.writeString(item!!.json().toJson())
        } else {
            v.writeBoolean(false)
        }
        if (itemVersion != null) {
            v.writeBoolean(true)
            v.writeString(itemVersion!!.json().toJson())
        } else {
            v.writeBoolean(false)
        }

        // write main header
        v.writeString(itemOwnerId)
    }
}
