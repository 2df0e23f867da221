package o

import common.CustomDialog

import android.content.DialogInterface
import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import java.io.IOException
import java.io.InvalidObjectException
import java.io.OutputStream
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import org.json.simple.JSONValue
import app.Logger4

/**
 * Google Drive storage provider.
 */
class GoogleDriveStorage : StorageProviderBase(2) {

    /**
     * Preference key shared by getAccount and setAccount; both must use the same value or a stored
     * account is no longer found.
     */
    companion object {
        private const val KEY_LAST_ACCOUNT = "KEY_S_LAST_GOOGLE_DRIVE_ACCOUNT_PROVIDER"
    }

    /**
     * Time of the last retry after a 401. Starting at 0 lets the first 401 always be retried.
     */
    private var lastAuthTime: Long = 0

    private val logTag = "GoogleDriveStorage"

    /**
     * Both base URLs are parsed once; a parse failure throws while the storage is being
     * constructed.
     */
    private val driveUrl = "https://www.googleapis.com/drive/v2/files".toHttpUrlOrNull()
            ?: throw InvalidObjectException("Invalid Uri")

    private val uploadUrl = "https://www.googleapis.com/upload/drive/v2/files".toHttpUrlOrNull()
            ?: throw InvalidObjectException("Invalid Uri")

    /**
     * Authentication provider for Google Drive storage
     */
    override val authProvider: AuthProvider = object : AuthProvider {

        override val isAvailable = true

        // This only checks that an account is stored. The private isLoggedIn below also requires
        // its provider to be available, and that stricter check decides 401 retries.
        override val isLoggedIn: Boolean
            get() = getAccount() != null

        override fun login(activity: AppActivity) {
            val callback = GoogleAccountCallback(this@GoogleDriveStorage)
            AccountHelper.getProvider().login(activity, callback)
        }

        // Refreshes the stored account's token. Does nothing when no account is stored.
        override fun onLoginRequired() {
            getAccount()?.let { acc ->
                val prov = AccountHelper.getProvider()
                prov.refresh(1, acc, false)
            }
        }

        override fun showLoginDialog(activity: AppActivity, dialog: CustomDialog) {
            val text = ResourceUtils.getString(R.string.auth_log_in_google)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, text) {
                login(activity)
                false
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
                layoutParams.height = ResourceUtils.getDimensionPixelSize(R.dimen.layout_touch_target)
                ButtonStyler.style(this, DialogInterface.BUTTON_POSITIVE)
                isAllCaps = false
                setCompoundDrawables(IconLoader.load(R.drawable.ic_logo_google)
                        .tint(ColorPalette.primary).get(), null, null, null)
                compoundDrawablePadding = ResourceUtils.getDimensionPixelSize(R.dimen.component_padding_quarter)
                // The button height is changed after the button was created, so the parent must
                // lay out again.
                parent.requestLayout()
            }
        }

        // The result depends only on whether an account is now stored, not on any value passed
        // back by the login flow.
        override fun onLoginResult(result: StorageProviderBase.AuthResult) {
            if (isLoggedIn) {
                result.onSuccess()
            } else {
                result.onFailure()
            }
        }
    }

    /**
     * Get last attached Google account.
     */
    internal fun getAccount(): Account? {
        return AccountHelper.getAccount(KEY_LAST_ACCOUNT, 1)
    }

    /**
     * Set account to be used.
     */
    internal fun setAccount(acc: Account?) {
        AccountHelper.setAccount(KEY_LAST_ACCOUNT, acc)
    }

    // MAIN OVERRIDE METHODS //

    override fun createFolder(parent: StorageEntry, name: String): StorageEntry {
        // prepare JSON object to be sent
        val json = JSONObject().apply {
            // The folder title is trimmed, so leading or trailing spaces in the name are dropped.
            put("title", name.trim())
            put("mimeType", "application/vnd.google-apps.folder")
            put("parents", JSONArray().apply {
                add(JSONObject().apply { put("id", parent.id) })
            })
        }

        // send request
        var request = request(driveUrl)
        request = request.post(json.toJSONString().toRequestBody("application/json".toMediaTypeOrNull()))
        return HttpHelper.execute(request).use { response ->
            if (response.isSuccessful) {
                parseEntry(JSONValue.parse(response.bodyReader())!! as JSONObject, parent)
            } else {
                // On a 401 the whole call is repeated. request() reads the account again, so a
                // refreshed token is picked up.
                handleInvalidRequest(response) {
                    createFolder(parent, name) }
            }
        }
    }

    override fun getDirectoryEntry(parent: StorageEntry, name: String): StorageEntry? {
        val entries = findEntries(parent, name, true)
        return if (entries.isNotEmpty()) {
            Logger4.d(logTag, "existsDirectory(${parent.path}, $name), directory already exists, found count: ${entries.size}")
            // Several same-named folders can exist under one parent; the first match wins.
            entries[0]
        } else {
            null
        }
    }

    override fun getDirectoryContent(entry: StorageEntry, maxResults: Int): StorageEntry {
        var result = entry
        // handle root folder
        if (result.isRootEntry) {
            Logger4.d(logTag, "getDirectoryContent(null, $maxResults), no entry defined, loading root")
            result = loadEntry("root")
            loadEntryContent(result)

            // for other cases, makes sure that full information are available
        } else if (!StringUtils.isValid(result.mimeType)) {
            Logger4.d(logTag, "getDirectoryContent($result, $maxResults), entry not fully loaded, reload")
            result = loadEntry(result.id)
            loadEntryContent(result)
        }

        // prepare storage for children
        result.children = ArrayList()

        // create request
        val request = request(driveUrl.newBuilder()
            .addQueryParameter("maxResults", maxResults.toString())
            .addQueryParameter("q", "'" + result.id + "' in parents and trashed = false")
            .addQueryParameter("fields", "items(fileSize,iconLink,modifiedDate," +
                "id,mimeType,parents(id,isRoot),title,shortcutDetails)")
            .build())

        // Only one page of at most maxResults children is read. Trashed items are excluded by the
        // query.
        HttpHelper.execute(request).use { response ->
            if (response.isSuccessful) {

                // parse JSON response
                val json = JSONValue.parse(response.body!!.string())!! as JSONObject

                val items = json["items"]!! as JSONArray
                for (i in 0 until items.size) {
                    val item = items[i]!! as JSONObject
                    (result.children!! as ArrayList<StorageEntry>).add(parseEntry(item, result))
                }
            } else {
                // The retry receives the possibly reloaded entry, so the reload is not repeated.
                return handleInvalidRequest(response) {
                    getDirectoryContent(result, maxResults) }
            }
        }
        return result
    }

    override fun getEntryInfo(parent: StorageEntry, file: LocalFile): StorageProviderBase.ExistsResult {
        val entries = findEntries(parent, file.name, file.isDirectory)
        if (entries.isNotEmpty()) {
            val entry = entries.first()
            // Entries are treated as identical when their sizes match; names are already equal
            // from the query.
            return if (entry.size == file.size) {
                Logger4.d(logTag, "existsFile(${parent.path}, ${file.name}), file already exists, found count: ${entries.size}")
                StorageProviderBase.ExistsResult(StorageProviderBase.ExistsState.EXISTS_NO_DIFF, entry)
            } else {
                Logger4.d(logTag, "existsFile(${parent.path}, ${file.name}), found same named file, but different size: " +
                        "${entry.size} vs ${file.size}")
                StorageProviderBase.ExistsResult(StorageProviderBase.ExistsState.EXISTS_SIZE_DIFF, entry)
            }
        }
        return StorageProviderBase.ExistsResult(StorageProviderBase.ExistsState.NOT_EXISTS, null)
    }

    override fun getFile(id: String, output: OutputStream,
            listener: StorageProviderBase.DownloadListener?): Boolean {
        // build request
        val request = request(driveUrl.newBuilder()
            .addPathSegment(id)
            .addQueryParameter("alt", "media")
            .build())

        HttpHelper.execute(request).use { response ->
            if (response.isSuccessful) {
                try {
                    response.bodyStream()?.let {
                        StreamUtils.copy(it, output,
                            DownloadProgressListener(listener, response))
                    }
                } catch (e: IOException) {
                    Logger4.d(e, logTag, "getFile($id, $output, $listener)")
                    throw StorageException(e.message, e)
                }
            } else {
                // The lambda returns a placeholder entry only so the generic type resolves. The
                // value is ignored and the method still returns true. Every failure throws instead
                // of returning false.
                handleInvalidRequest(response) {
                    getFile(id, output, listener)
                    StorageEntry(storageType).apply { this.id = id }
                }
            }
        }

        return true

    }

    override fun putFile(parent: StorageEntry, file: LocalFile, uploadUri: String,
            listener: StorageProviderBase.UploadListener): StorageEntry? {
        // new upload if no upload Uri is known, otherwise resume previous one
        return if (uploadUri.isEmpty()) {
            putFile(parent, file, listener)
        } else {
            resumeUpload(parent, file, uploadUri, listener)
        }
    }

    override fun delete(id: String): Boolean {
        val req = request(driveUrl.newBuilder()
            .addPathSegment(id)
            .build()).delete()
        // Unlike the other calls, a failed delete is neither retried nor thrown; it only returns
        // false.
        return HttpHelper.execute(req).use { it.isSuccessful }
    }

    // INTERNAL METHODS //

    /**
     * Start new resumable upload of given file.
     */
    private fun putFile(parent: StorageEntry, file: LocalFile,
            listener: StorageProviderBase.UploadListener): StorageEntry? {
        // use resumable upload
        val url = uploadUrl.newBuilder().addQueryParameter("uploadType", "resumable").build()

        // prepare JSON object to be added to request body
        val json = JSONObject().apply {
            put("title", file.name)
            put("mimeType", MimeTypes.getMimeType(file.name))
            put("parents", JSONArray().apply {
                add(JSONObject().apply {
                    put("id", parent.id)
                })
            })
        }

        // prepare request
        val body = json.toJSONString().toRequestBody("application/json; charset=UTF-8".toMediaTypeOrNull())
        // The first POST sends only metadata. The X-Upload headers declare the type and length of
        // the content that follows.
        val request = request(url)
            .addHeader("X-Upload-Content-Type", MimeTypes.getMimeType(file.name))
            .addHeader("X-Upload-Content-Length", file.size.toString())
            .post(body)

        return HttpHelper.execute(request).use { response ->
            if (!response.isSuccessful) {
                return handleInvalidRequest(response) {
                    putFile(parent, file, listener) }
            }

            // get upload Uri from response
            val uploadUri: String = response.headers["Location"] ?: ""
            if (uploadUri.isEmpty()) {
                throw StorageException("Invalid upload Uri", Exception())
            }
            // The session URI is handed to the listener before any content is sent, so an
            // interrupted upload can be resumed later.
            listener.setUploadUri(uploadUri)

            // start upload
            return uploadContent(file, uploadUri.toHttpUrlOrNull()!!, 0, listener)
        }
    }

    /**
     * Resume upload of given file on already known upload Uri.
     */
    private fun resumeUpload(parent: StorageEntry, file: LocalFile, url: String,
            listener: StorageProviderBase.UploadListener): StorageEntry? {
        // check input data
        val urlValid = url.toHttpUrlOrNull() ?: throw StorageException("Invalid url: $url")

        // prepare request
        val request = request(urlValid)
            .addHeader("Content-Range", "bytes */" + file.size)
            .put("".toRequestBody("".toMediaTypeOrNull()))

        return HttpHelper.execute(request).use { response ->
            when (response.code) {

                // file already upload
                200, 201 -> {
                    Logger4.d(logTag, "putFileResume(), file already uploaded")
                    val json = JSONValue.parse(response.body?.string())!! as JSONObject
                    return parseEntry(json, null)
                }

                // upload not active for current endpoint
                404 -> {
                    Logger4.d(logTag, "putFileResume(), request on new upload")
                    // The session has expired, so a new upload starts from byte 0.
                    return putFile(parent, file, "", listener)
                }
            }

            // 308 means the upload is incomplete. Any other code is an error, or a 401 retry.
            if (response.code != 308) {
                return handleInvalidRequest(response) {
                    resumeUpload(parent, file, url, listener) }
            }

            // get Range header
            val rangeHeader = response.headers["Range"] ?: ""
            val regex = Regex("bytes=0-(\\d+)")
            // Range reports the last stored byte, inclusive. For "bytes=0-499", lastByte is 499.
            val lastByteStr = regex.find(rangeHeader)?.destructured?.match?.groupValues?.get(1)
            val lastByte = IntParser.parse(lastByteStr)

            // A last byte that is not positive is rejected, so the resume never restarts from 0.
            if (lastByte <= 0) {
                throw StorageException("Invalid range response: $rangeHeader", Exception())
            }

            // finish uploading from last uploaded point
            return uploadContent(file, urlValid, lastByte.toLong(), listener)

        }
    }

    /**
     * Upload given content (as new / resume upload).
     *
     * @param file reference to local entry to upload
     * @param url new / resume upload info (Uri)
     * @param offset upload resume offset, 0 if this is new upload
     * @param listener where every status should be passed
     * @return uploaded file entry
     */
    private fun uploadContent(file: LocalFile, url: HttpUrl,
                              offset: Long,
                              listener: StorageProviderBase.UploadListener
    ): StorageEntry {
        Logger.stack(Exception(), "startPutFileUpload($file, $url, $offset, $listener)")

        // prepare request with given Uri to send our file size
        val totalSize: Long = file.size
        val body = FileRequestBody(file, offset, listener, totalSize)

        val request = request(url)
        // A resume sends the remaining bytes only. Example: total 1000, offset 499 gives "bytes
        // 500-999/1000". FileRequestBody skips the same 500 bytes.
        if (offset > 0) {
            request.addHeader("Content-Range", "bytes ${offset + 1}-${totalSize - 1}/$totalSize")
        }
        // Progress is shifted by offset so the listener sees overall progress, not progress of
        // this request alone.
        val requestBody = ProgressRequestBody(body, UploadProgressListener(listener, offset, totalSize))
        val requestPut = request.put(requestBody)

        return HttpHelper.executeWithCall(requestPut, CallbackFunction(listener)).use { response ->
            if (!response.isSuccessful) {
                return handleInvalidRequest(response) {
                    uploadContent(file, url, offset, listener) }
            }
            val json = JSONValue.parse(response.body?.string())!! as JSONObject
            parseEntry(json, null)
        }
    }

    /**
     * Load entry with defined ID.
     *
     * @param id given ID
     * @return entry loaded from server
     */
    private fun loadEntry(id: String?): StorageEntry {
        // if there is no ID defined, load root directory
        val newId = if (id == null || id.isEmpty() ||
                id.startsWith("/", true)) "root" else id

        // build request
        val request = request(driveUrl.newBuilder().addPathSegment(newId).build())

        // execute request
        return HttpHelper.execute(request).use { response ->
            if (response.isSuccessful) {
                val json = JSONValue.parse(response.body!!.charStream())!!
                parseEntry(json as JSONObject, null)
            } else {
                handleInvalidRequest(response) {
                    loadEntry(newId) }
            }
        }
    }

    /**
     * Load chain of parents of given entry.
     *
     * @param entry entry whose parents should be loaded
     */
    private fun loadEntryContent(entry: StorageEntry) {
        // Runs only when no parents are loaded yet. Each ancestor is inserted at index 0, so the
        // list ends up ordered from the top down. The loop stops at an entry without parentId;
        // parseEntry leaves parentId unset for children of root.
        if (entry.parents.size <= 0 && StringUtils.isValid(entry.parentId)) {
            var current = entry
            while (StringUtils.isValid(current.parentId)) {
                current = loadEntry(current.parentId)
                entry.parents.add(0, current)
                val loaded = (1 until entry.parents.size).map { entry.parents[it] }
                for (item in loaded) {
                    item.parents.add(0, current)
                }
            }
        }
    }

    /**
     * Get list of items filtered by given criteria.
     *
     * @param parent parent of looked entries
     * @param name initial name of entry
     * @param dir define if we look for dir or file
     * @return list of valid entries
     */
    private fun findEntries(parent: StorageEntry, name: String,
            dir: Boolean): List<StorageEntry> {
        // escape name so it may be used inside of quoted query value
        val escapedName = name.replace("\\", "\\\\").replace("'", "\\'")

        // prepare query
        val query = "title = '$escapedName'" +
                (if (dir) " and mimeType = 'application/vnd.google-apps.folder'" else " and mimeType != 'application/vnd.google-apps.folder'") +
                " and '${parent.id}' in parents" +
                " and trashed = false"

        val request = request(driveUrl.newBuilder()
            .addQueryParameter("q", query)
            .addQueryParameter("orderBy", "modifiedDate")
            .build())

        return HttpHelper.execute(request).use { response ->
            if (!response.isSuccessful) {
                return handleInvalidRequest(response) {
                    findEntries(parent, name, dir) }
            }
            val json = JSONValue.parse(response.body!!.string())!! as JSONObject

            // parse response
            val entries = ArrayList<StorageEntry>()
            val items = json["items"]!! as JSONArray
            for (i in 0 until items.size) {
                entries.add(parseEntry(items[i]!! as JSONObject, parent))
            }

            entries
        }
    }

    /**
     * Parse single file entry, including parent references.
     *
     * @param obj JSON of entry to be parsed
     * @param parent parent of current item or null
     * @return parsed item
     */
    private fun parseEntry(obj: JSONObject, parent: StorageEntry?): StorageEntry {
        val entry = StorageEntry(2).apply {
            id = obj["id"].toString()
            name = obj["title"].toString()

            // add parent only in case that is not related to root folder
            val parents = obj["parents"] as JSONArray?
            if (parents != null && parents.size > 0) {
                val parent = parents[0]!! as JSONObject
                // A parent marked as root is skipped, so top-level entries keep no parentId.
                if (!IntParser.isTrue(parent["isRoot"])) {
                    parentId = parent["id"].toString()
                }
            }

            // set default parameters
            obj["fileSize"]?.let {
                size = IntParser.parseLong(it)
            }

            modified = DateParser.parse(obj["modifiedDate"].toString())
            mimeType = obj["mimeType"].toString()

            // For a shortcut, id is replaced by the target's id and isFolder follows the target's
            // type. Later calls therefore act on the target, not on the shortcut.
            if (StringMatcher.equals(mimeType, "application/vnd.google-apps.shortcut")) {
                val shortcutDetails = obj.getJsonObject("shortcutDetails")!!
                id = shortcutDetails.getString("targetId")
                isFolder = StringMatcher.equals(shortcutDetails.getString("targetMimeType"),
                        "application/vnd.google-apps.folder")
            } else {
                isFolder = StringMatcher.equals(mimeType, "application/vnd.google-apps.folder")
            }
            iconLink = obj["iconLink"].toString()
            position = -1
        }

        // in case we have parent set, set it
        entry.parent = parent

        // return entry
        return entry
    }

    /**
     * Build request object that has all default data already added to it.
     *
     * @param url complete request Uri
     * @return ready to use request object
     */
    private fun request(url: HttpUrl): Request.Builder {
        // create basic request
        val req = HttpHelper.newRequestBuilder().url(url)

        // add authorization token
        val token = getAccount()?.token?.takeIf { it.isNotBlank() } ?: DriveAuth.getDefaultToken(10)
        req.addAuthToken(token)

        // create request object
        return req
    }

    /**
     * Handle response of invalid request. Call is repeated in case of invalid
     * authentication, otherwise exception is thrown.
     *
     * @param response given response to be checked
     * @param callback triggered callback if request should be repeated
     */
    private fun <T> handleInvalidRequest(response: Response, callback: () -> T): T {
        val code = response.code
        val msg = response.message
        Logger4.w(logTag, "handleInvalidRequest($response), code: $code, msg: $msg")

        // check if error is caused by invalid authentication token
        if (code != 401 || System.currentTimeMillis() - lastAuthTime <= 1000 || !isLoggedIn) {
            throw handleResponse(response)
        }

        // change last authentication time
        lastAuthTime = System.currentTimeMillis()

        // try to repeat original call
        return callback()
    }

    private fun handleResponse(response: Response): StorageException = StorageException(response.message).apply {
        code = response.code

        // append translated description in case of typical errors
        when (response.code) {
            401 -> description = ResourceUtils.getString(R.string.valid_login_required)
            404 -> description = ResourceUtils.getString(R.string.previous_path_is_not_valid)
        }

        // append more detailed description from JSON response
        val cType: String = response.headers["content-type"] ?: ""
        if (cType.contains("json") || cType.contains("text")) {
            val json = JsonHelper.parseObject(response.body?.string())?.takeIf { it.containsKey("error") }
            json?.let {
                Logger4.d(logTag, "  response error, json: $it")
                val err = it["error"]!! as JSONObject
                code = (err["code"]!! as Number).toInt()
                description = err["message"] as CharSequence?
            }
        }
    }

    /**
     * Check if there is a stored account whose provider is available.
     *
     * @return true if stored account may be used
     */
    private val isLoggedIn: Boolean
        get() {
            val account = getAccount() ?: return false
            return AccountHelper.getProvider()
                .getProvider(account.type)?.isAvailable(1) ?: false
        }
}
