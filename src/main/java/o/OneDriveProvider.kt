/*
 * Connects the cloud-storage provider contract to a user's OneDrive through the Microsoft Graph
 * REST API: it lists folders, creates folders, looks up items by path, downloads, deletes and
 * uploads files in resumable chunks. Each operation builds a call on the Retrofit-style
 * OneDriveApi interface, runs it through CallExecutor and maps Graph drive items to StorageItem
 * with toStorageItem. Failures go to handleInvalidRequest or handleInvalidResponse, which on a 401
 * refresh the token once per second and re-run the same operation, and otherwise throw a
 * StorageException. The field lastAuthRetry is the one piece of mutable state the operations
 * share. Sign-in state and the login flow are handled by OneDriveAuthManager.
 */
package o

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import com.dradenia.locus.data.dataStorage.oneDrive.entity.ContentEntity
import com.dradenia.locus.data.dataStorage.oneDrive.entity.DriveItemEntity
import com.dradenia.locus.data.dataStorage.oneDrive.entity.FolderEntity
import com.dradenia.locus.data.dataStorage.oneDrive.entity.UploadSessionEntity
import java.io.EOFException
import java.io.OutputStream
import app.Logger4

class OneDriveProvider : CloudStorageProvider(3) {

    // authorization handler
    private val authHandler: AuthHandler = object : AuthHandler {

        override fun isLoggedIn(): Boolean {
            return OneDriveAuthManager.getInstance().isLoggedIn
        }

        override fun login(host: LoginHost) {
            // Login runs asynchronously and the listener only logs the outcome, so callers learn
            // the new state later through isLoggedIn or checkLoginState.
            OneDriveAuthManager.getInstance().login(object : AuthClient.Listener {

                override fun onAuthFailed(code: Int, message: String) {
                    logW { "authFailed($code, $message)" }
                }

                override fun onAuthSuccess() {
                    logW { "authSuccess()" }
                }
            }, ExecutionMode.ASYNC)
        }

        override fun logout() {
            OneDriveAuthManager.getInstance().logout()
        }

        override fun prepareLoginDialog(host: LoginHost, dialog: ButtonDialog) {
            val title = TextResources.get(R.string.login)
            // The button's action starts the login flow for the given host.
            dialog.setButton(-1, title) {
                login(host)
                false
            }
        }

        // Answers synchronously from the current auth manager state, calling exactly one of the
        // two callback methods.
        override fun checkLoginState(callback: CloudStorageProvider.LoginStateCallback) {
            if (isLoggedIn()) {
                callback.onLoggedIn()
                return
            }
            callback.onLoggedOut()
        }

        override fun isSupported(): Boolean {
            return true
        }
    }

    // base Api URL
    private val baseUrl = "https://graph.microsoft.com"

    // API service
    private val api: OneDriveApi = RetrofitFactory.create(baseUrl, UtilsJsonK.createConverterFactory())
            .`MediaBrowserCompat$CustomActionResultReceiver`(OneDriveApi::class.java)

    // time of last token refresh after a 401 response
    private var lastAuthRetry: Long = 0

    /**********************************************************************/
    /** Public variables implementation
     **********************************************************************/

    override fun getAuthHandler(): AuthHandler {
        return authHandler
    }

    /**********************************************************************/
    /** Single provider methods implementation
     **********************************************************************/

    override fun createDirectory(parent: StorageItem, name: String): StorageItem {
        try {
            logD { "createDirectory($parent, $name)" }

            // prepare entity type
            val entity = DriveItemEntity()
            entity.setName(name)
            entity.setFolder(FolderEntity())

            // prepare Api call
            val responseCall = if (parent.isRoot) {
                api.createFolderRoot(body = entity)
            } else {
                api.createFolder(parentId = parent.id, body = entity)
            }

            // handle call
            val result = CallExecutor.execute(responseCall) {
                // convert
                ApiResult.Success(toStorageItem(it, parent))
            }
            // The item converted from the create response is discarded; on success the folder is
            // looked up again by name, and if that lookup finds nothing the null assertion fails
            // and the catch turns it into a StorageException.
            return when (result) {
                is ApiResult.Success -> getItemMetadata(parent, name)!!
                is ApiResult.Failure -> handleInvalidRequest(result) {
                    // resend request
                    createDirectory(parent, name)
                }
            }
        } catch (e: Exception) {
            throw createException(e)
        }
    }

    /**
     * Returns null only when the metadata lookup answers 404; other errors propagate as a
     * StorageException.
     */
    override fun existsDirectory(parent: StorageItem, name: String): StorageItem? {
        // try to load item
        return getItemMetadata(parent, name)?.also {
            logD { "existsDirectory($parent, $name), result: $it" }
        }
    }

    /**
     * Mutates and returns the passed item itself, marking it as a directory and replacing its
     * children. The limit is not sent to the API; it is only passed on to the retry.
     */
    override fun getDirectoryContent(item: StorageItem, limit: Int): StorageItem {
        logD { "getDirectoryContent($item, $limit)" }
        try {
            // prepare Api call
            val responseCall = if (item.isRoot) {
                api.getContentRoot()
            } else {
                api.getContent(parentId = item.id)
            }

            // call result
            val result = CallExecutor.execute(responseCall) { content ->
                // convert
                ApiResult.Success(content.getValue()!!.map { entity ->
                    toStorageItem(entity, item)
                })
            }
            return when (result) {
                is ApiResult.Success -> {
                    // finish successful directory loading
                    item.isDirectory = true
                    item.children = result.data.toMutableList()
                    item
                }
                is ApiResult.Failure -> handleInvalidRequest(result) {
                    // resend request
                    getDirectoryContent(item, limit)
                }
            }
        } catch (e: Exception) {
            throw createException(e)
        }
    }

    /**
     * Compares by name only against the listed children; the first name match decides, and its
     * size picks between EXISTS_NO_DIFF and EXISTS_SIZE_DIFF.
     */
    override fun existsFile(parent: StorageItem, file: LocalFile): CloudStorageProvider.FileExistsResult {
        logD { "existsFile(" + parent.id + ", " + file.name }

        // load directory content
        getDirectoryContent(parent, Int.MAX_VALUE).children?.also { list ->
            for (cItem in list) {
                // check item name
                if (StringUtils.isEqual(cItem.name, file.name)) {

                    return if (cItem.size == file.size) {
                        logD {
                            "existsFile(${parent.path}, ${file.name}), " +
                                    "file already exists"
                        }
                        CloudStorageProvider.FileExistsResult(
                                CloudStorageProvider.FileExistsState.EXISTS_NO_DIFF, cItem)

                    } else {
                        logD {
                            "existsFile(${parent.path}, ${file.name}), " +
                                    "found same named file, but different size: ${cItem.size} vs " +
                                    "${file.size}"
                        }
                        CloudStorageProvider.FileExistsResult(
                                CloudStorageProvider.FileExistsState.EXISTS_SIZE_DIFF, cItem)
                    }
                }
            }
        }

        // file does not exists
        return CloudStorageProvider.FileExistsResult(CloudStorageProvider.FileExistsState.NOT_EXISTS, null)
    }

    /**
     * Streams the file content into the given output; the caller owns the output stream and it is
     * not closed here.
     */
    override fun downloadFile(fileId: String, output: OutputStream,
            listener: CloudStorageProvider.DownloadListener?): Boolean {
        try {
            val result = CallExecutor.execute(api.getFile(itemId = fileId)) { body ->
                // write result content into output stream
                StreamUtils.copy(body.write(), output, object : CopyListener() {
                    override fun onProgress(progress: Int, copied: Long) {
                        // The total size is not known at this point, so progress reports copied
                        // bytes with -1 as the total, and the Int progress value is ignored.
                        listener?.onProgress(copied, -1L)
                    }
                })
                ApiResult.Success(Unit)
            }
            return when (result) {
                is ApiResult.Success -> true
                is ApiResult.Failure -> handleInvalidRequest(result) {
                    // resend request
                    downloadFile(fileId, output, listener)
                }
            }
        } catch (e: Exception) {
            throw createException(e)
        }
    }

    /**
     * Passing an empty uploadUrl starts a new upload session at offset 0; a non-empty one resumes
     * that session from the offset the server expects next.
     */
    override fun uploadFile(parent: StorageItem, file: LocalFile, uploadUrl: String,
            listener: CloudStorageProvider.UploadListener): StorageItem {
        // load upload session (initialize if needed)
        val sessionData = if (uploadUrl.isEmpty()) {
            Pair(getUploadUri(parent, file), 0L)
        } else {
            val nextRange = getNextRangeStart(uploadUrl)
            Pair(uploadUrl, nextRange)
        }

        // upload data
        return uploadChunks(parent, file, sessionData.first, sessionData.second, listener)
    }

    override fun deleteFile(fileId: String): Boolean {
        try {
            // send delete request
            val response = api.deleteFile(itemId = fileId).RemoteActionCompatParcelizer()
            val result: ApiResult<Unit> = if (response.IconCompatParcelizer()) {
                ApiResult.Success(Unit)
            } else {
                ApiResult.Failure(HttpResponses.toApiError(response.`MediaBrowserCompat$SearchResultReceiver`()))
            }

            // check result
            if (result is ApiResult.Success) {
                return true
            }
            // The cast holds because the branch above has already returned on Success.
            return handleInvalidRequest(result as ApiResult.Failure<*>) {
                // resend request
                deleteFile(fileId)
            }
        } catch (e: Exception) {
            throw createException(e)
        }
    }

    /**********************************************************************/
    /** Helper methods
     **********************************************************************/

    private fun getItemMetadata(parent: StorageItem, name: String): StorageItem? {
        // Looks an item up by its drive path, the parent path without its leading slash followed
        // by the name; for a parent path "/Docs/" and name "a.txt" the request path is
        // "Docs/a.txt".
        logD { "getItemMetadata($parent, $name), itemPath: ${getItemPath(parent)}$name" }
        try {
            // load content
            val result = CallExecutor.execute(api.getItemMetadata(itemPath = "${getItemPath(parent)}$name")) {
                ApiResult.Success(toStorageItem(it, parent))
            }
            return when (result) {
                is ApiResult.Success -> result.data
                is ApiResult.Failure -> {
                    // handle error properly
                    if (result.error.code == 404) {
                        logD { "  item does not exists" }
                        null
                    } else {
                        handleInvalidRequest(result) {
                            getItemMetadata(parent, name)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            throw createException(e)
        }
    }

    /**
     * Creates a Graph upload session for parent path plus file name and returns the session's
     * upload URL, which later chunk requests send data to.
     */
    private fun getUploadUri(parent: StorageItem, file: LocalFile): String {
        try {
            logD { "getUploadUri($parent, $file), itemPath: ${getItemPath(parent)}${file.name}" }

            // prepare body
            val path = "${getItemPath(parent)}${file.name}"
            val body = DriveItemEntity()
            body.setName(file.name)

            // get upload session
            val result = CallExecutor.execute(api.getUploadUri(itemPath = path, body = body)) { session ->
                ApiResult.Success(session.getUploadUrl())
            }
            return when (result) {
                is ApiResult.Success -> result.data
                is ApiResult.Failure -> handleInvalidRequest(result) {
                    getUploadUri(parent, file)
                }
            }
        } catch (e: Exception) {
            throw createException(e)
        }
    }

    /**
     * Asks the existing upload session for its state and returns the first byte offset the server
     * still expects, so an interrupted upload can continue there.
     */
    private fun getNextRangeStart(uploadUrl: String): Long {
        try {
            // load state of upload session
            val request = HttpRequests.newRequest(bBD.write(uploadUrl))
            val rawResponse = HttpRequests.execute(request)
            val response = rawResponse.takeIf { it.`MediaBrowserCompat$ItemReceiver`() }
            // A response that fails the check is closed here because it is not read further; the
            // code then falls through to the throw below.
            if (response == null) {
                rawResponse.close()
            }
            if (response != null) {
                val content = HttpResponses.readBodyString(response)
                if (content != null) {
                    // get required ranges
                    val ranges = JsonUtils.parseObject(content)?.optArray("nextExpectedRanges")
                            ?.map { it.toString() }?.toTypedArray()
                    logD { "  ranges: $ranges" }

                    // convert start of first range to long
                    return bzb.`MediaBrowserCompat$CustomActionResultReceiver`(
                            ranges?.firstOrNull()?.substringBefore("-") ?: "")
                }
            }
            // Reached when the response fails its check or has no body; the catch below wraps this
            // too.
            throw createException(Exception())
        } catch (e: Exception) {
            throw createException(e)
        }
    }

    /**
     * Sends the file as consecutive chunks of at most 16,384,000 bytes, beginning at start, then
     * reads the item's metadata back to return it. For a 40,000,000 byte file from offset 0 the
     * chunks start at 0, 16,384,000 and 32,768,000, and the loop stops once the position reaches
     * 49,152,000.
     */
    private fun uploadChunks(parent: StorageItem, file: LocalFile,
            uploadUrl: String, start: Long, listener: CloudStorageProvider.UploadListener): StorageItem {
        // upload chunks
        val maxChunkSize = 16000 * 1024L
        var chunkPos = start
        while (chunkPos < file.size) {
            // prepare data for chunk
            val chunkSize = maxChunkSize

            // upload chunk
            uploadChunk(parent, file, uploadUrl, chunkPos, chunkSize, listener)

            // move to next chunk
            chunkPos += chunkSize
        }

        // load uploaded item
        return getItemMetadata(parent, file.name)!!
    }

    private fun uploadChunk(parent: StorageItem, file: LocalFile, uploadUrl: String,
            chunkStart: Long, maxChunkSize: Long, listener: CloudStorageProvider.UploadListener) {
        // prepare data for chunk
        val fileSize = file.size
        // The last chunk is cut to the remaining bytes; continuing the 40,000,000 byte example,
        // the chunk at 32,768,000 has 32,768,000 + 16,384,000 ≥ 40,000,000 and becomes 7,232,000
        // bytes long.
        val chunkSize = if (chunkStart + maxChunkSize < fileSize) {
            maxChunkSize
        } else {
            fileSize - chunkStart
        }

        // prepare request body that streams chunk from the file
        val chunkBody = object : bBK() {

            override fun read(): bBG {
                return bBG.`MediaBrowserCompat$CustomActionResultReceiver`(MimeTypes.fromFileName(file.name))
            }

            override fun RemoteActionCompatParcelizer(): Long {
                return chunkSize
            }

            override fun IconCompatParcelizer(sink: bDr) {
                // The null assertion fails if the file cannot be opened.
                val stream = file.openInputStream(App.getInstance())!!
                try {
                    var toSkip = chunkStart
                    // skip may return 0 without the stream being at its end, so one byte is read
                    // instead; only a read at end of stream means the file is shorter than
                    // chunkStart, and that throws EOFException.
                    while (toSkip > 0) {
                        val skipped = stream.skip(toSkip)
                        if (skipped > 0) {
                            toSkip -= skipped
                        } else if (stream.read() >= 0) {
                            toSkip--
                        } else {
                            throw EOFException()
                        }
                    }
                    // Reports the position where this chunk starts before any of its bytes are
                    // written.
                    listener.onProgress(chunkStart, fileSize)
                    sink.RemoteActionCompatParcelizer(bDG.`MediaBrowserCompat$CustomActionResultReceiver`(stream),
                            chunkSize)
                } finally {
                    // The stream is closed even when skipping or writing throws.
                    IoUtils.closeQuietly(stream)
                }
            }
        }

        // send request
        val request = HttpRequests.newRequest(bBD.write(uploadUrl))
        // Content-Range uses inclusive byte offsets: the 7,232,000 byte chunk at 32,768,000 of a
        // 40,000,000 byte file sends "bytes 32768000-39999999/40000000".
        request.IconCompatParcelizer("Content-Range",
                "bytes $chunkStart-${chunkStart + chunkSize - 1}/$fileSize")
        // Progress is reported relative to the whole file by adding the bytes written so far in
        // this chunk to chunkStart.
        val requestWithBody = request.`MediaBrowserCompat$CustomActionResultReceiver`(ProgressRequestBody(chunkBody,
                object : ProgressRequestBody.Listener {
                    override fun onProgress(bytesWritten: Long, contentLength: Long) {
                        listener.onProgress(chunkStart + bytesWritten, fileSize)
                    }
                }))
        // Transport failures are passed to the listener's onRequestFailed.
        val response = HttpRequests.execute(requestWithBody) {
            listener.onRequestFailed(it)
        }

        // handle resend if needed
        try {
            // A failed chunk goes to handleInvalidResponse, which either re-sends this same chunk
            // after a token refresh or throws; the failed response stays open until that retry has
            // finished, and the finally closes it in every case.
            if (!response.`MediaBrowserCompat$ItemReceiver`()) {
                handleInvalidResponse(response) {
                    uploadChunk(parent, file, uploadUrl, chunkStart, maxChunkSize, listener)
                }
            }
        } finally {
            response.close()
        }
    }

    /**********************************************************************/
    /** Creating others data object
     **********************************************************************/

    /** Creates [StorageItem] from drive item entity and parent object.
     */
    private fun toStorageItem(entity: DriveItemEntity,
                              parent: StorageItem): StorageItem {
        return StorageItem(getStorageType()) { item ->
            item.id = entity.getId() ?: item.id
            item.name = entity.getName() ?: item.name
            item.size = entity.getSize() ?: item.size
            val lastModified = entity.getLastModifiedDateTime()
            item.lastModified = if (lastModified != null) {
                DateFormats.parseIsoDate(lastModified)
            } else {
                item.lastModified
            }
            if (entity.getFolder() != null) {
                item.isDirectory = true
            } else if (entity.getFile() != null) {
                item.isDirectory = false
                item.mimeType = entity.getFile()!!.getMimeType()
            }
            item.parentId = parent.id
            item.parent = parent
        }
    }

    /**********************************************************************/
    /** Toolbox
     **********************************************************************/

    private fun <T> handleInvalidResponse(response: bBN, retry: () -> T): T {
        val code = response.write()
        val message = response.`MediaSessionCompat$ResultReceiverWrapper`()
        logW { "handleInvalidResponse($response), code: $code, msg: $message" }

        // check if token is still valid
        if (code == 401) {

            // should we resend?
            if (System.currentTimeMillis() - lastAuthRetry > 1000
                    && OneDriveAuthManager.getInstance().refreshToken()) {
                lastAuthRetry = System.currentTimeMillis()
                return retry()
            }
        }

        // create base exception
        val ex = createStorageException(response.write(), response.`MediaSessionCompat$ResultReceiverWrapper`())

        // try to load error
        val contentType = response.MediaMetadataCompat().RemoteActionCompatParcelizer("content-type").orEmpty()
        // Only JSON or text bodies are parsed; a missing content-type header becomes an empty
        // string and skips parsing.
        if (contentType.contains("json") || contentType.contains("text")) {
            // parse error as json
            JsonUtils.parseObject(response.RemoteActionCompatParcelizer()?.MediaDescriptionCompat())?.also { json ->
                if (json.containsKey("error")) {
                    logD { "  response error, json: $json" }
                    val error = json["error"]!! as bAv
                    // This assumes "error" holds an object. A "code" that is not an Int leaves the
                    // HTTP code in place.
                    (error["code"] as? Int)?.let { ex.setErrorCode(it) }
                    // Graph error bodies carry a "message" inside the "error" object; if it is
                    // absent the description is set to null.
                    ex.setDescription(error["message"] as CharSequence?)
                }
            }
        }

        // throw exception
        throw ex
    }

    /**
     * Same 401 refresh-and-retry rule as handleInvalidResponse, for failures already turned into
     * an ApiResult; every other failure is thrown with the error's code and message.
     */
    private fun <T> handleInvalidRequest(failure: ApiResult.Failure<*>,
                                         retry: () -> T): T {
        logW { "handleInvalidRequest($failure)" }

        // check if token is still valid
        if (failure.error.code == 401) {

            // should we resend?
            if (System.currentTimeMillis() - lastAuthRetry > 1000
                    && OneDriveAuthManager.getInstance().refreshToken()) {
                lastAuthRetry = System.currentTimeMillis()
                return retry()
            }
        }

        // throw exception
        throw createStorageException(failure.error.code, failure.error.message.toString())
    }

    /**
     * Only codes 401 and 404 get a user-facing description from text resources; other codes carry
     * just the message and the code.
     */
    private fun createStorageException(code: Int, message: String): StorageException {
        // prepare base exception
        val ex = StorageException(message)
        ex.setErrorCode(code)

        // setup description
        if (code == 401) {
            ex.setDescription(TextResources.get(R.string.valid_login_required))
        } else if (code == 404) {
            ex.setDescription(TextResources.get(R.string.previous_path_is_not_valid))
        }
        return ex
    }

    /**
     * A StorageException is passed through unchanged. Any other exception is replaced by a new
     * StorageException with its message and with its cause, not the exception itself, as the
     * cause.
     */
    private fun createException(e: Exception): StorageException {
        logE(e) { "createException($e)" }

        return e as? StorageException ?: StorageException(e.message, e.cause)
    }

    /** Gets path of item without the leading slash.
     */
    private fun getItemPath(item: StorageItem): String {
        // base path
        var path = item.path

        // check starting character
        if (path.startsWith("/")) {
            path = path.substring(1)
        }

        // finish it
        return path
    }

    /**
     * API REST interface
     */
    interface OneDriveApi {

        @bRB(IconCompatParcelizer = "/v1.0/me/drive/items/{itemId}/content")
        @bRM
        fun getFile(@bRA(write = "Authorization") auth: String =
                            "Bearer " + OneDriveAuthManager.getInstance().accessToken,
                    @bRL(write = "itemId") itemId: String): bQT<bBM>

        @bRK(`MediaBrowserCompat$CustomActionResultReceiver` = "/v1.0/me/drive/root:/{itemPath}:/createUploadSession")
        fun getUploadUri(@bRA(write = "Authorization") auth: String =
                                 "Bearer " + OneDriveAuthManager.getInstance().accessToken,
                         @bRL(write = "itemPath") itemPath: String,
                         @bRu body: DriveItemEntity): bQT<UploadSessionEntity>

        @bRB(IconCompatParcelizer = "/v1.0/me/drive/root/children")
        fun getContentRoot(@bRA(write = "Authorization") auth: String =
                                   "Bearer " + OneDriveAuthManager.getInstance().accessToken): bQT<ContentEntity>

        @bRw(`MediaBrowserCompat$CustomActionResultReceiver` = "/v1.0/me/drive/items/{itemId}")
        fun deleteFile(@bRA(write = "Authorization") auth: String =
                               "Bearer " + OneDriveAuthManager.getInstance().accessToken,
                       @bRL(write = "itemId") itemId: String): bQT<Unit>

        @bRK(`MediaBrowserCompat$CustomActionResultReceiver` = "/v1.0/me/drive/items/{parentId}/children")
        fun createFolder(@bRA(write = "Authorization") auth: String =
                                 "Bearer " + OneDriveAuthManager.getInstance().accessToken,
                         @bRL(write = "parentId") parentId: String,
                         @bRu body: DriveItemEntity): bQT<DriveItemEntity>

        @bRK(`MediaBrowserCompat$CustomActionResultReceiver` = "/v1.0/me/drive/root/children")
        fun createFolderRoot(@bRA(write = "Authorization") auth: String =
                                     "Bearer " + OneDriveAuthManager.getInstance().accessToken,
                             @bRu body: DriveItemEntity): bQT<DriveItemEntity>

        @bRB(IconCompatParcelizer = "/v1.0/me/drive/root:/{itemPath}")
        fun getItemMetadata(@bRA(write = "Authorization") auth: String =
                                    "Bearer " + OneDriveAuthManager.getInstance().accessToken,
                            @bRL(write = "itemPath") itemPath: String): bQT<DriveItemEntity>

        @bRB(IconCompatParcelizer = "/v1.0/me/drive/items/{parentId}/children")
        fun getContent(@bRA(write = "Authorization") auth: String =
                               "Bearer " + OneDriveAuthManager.getInstance().accessToken,
                       @bRL(write = "parentId") parentId: String): bQT<ContentEntity>
    }
}

// logs message on debug level, if enabled
private inline fun logD(message: () -> String) {
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(null, LogFormatter.format(logger, null), message())
    }
}

// logs message on warning level, if enabled
private inline fun logW(message: () -> String) {
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(null, LogFormatter.format(logger, null), message())
    }
}

// logs message with exception on error level, if enabled
private inline fun logE(e: Throwable, message: () -> String) {
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
        Logger4.e(e, LogFormatter.format(logger, null), message())
    }
}
