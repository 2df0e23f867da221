package app
import o.AppInfo
import o.StringUtils

import o.AppContext

import android.graphics.Color
import android.os.Build
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import java.io.ByteArrayInputStream
import java.net.URL
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.AppHolder
import o.ClassLookup
import o.CloseQuietly
import o.CloseQuietly as UtilsIO
import o.DeviceIdentity
import o.DeviceIdentity as UserIdentity
import o.HgtFileArea
import o.PrefsRegistry
import o.ResourceUtils as ResourceHolder
import o.ResponseUtils

/**
 * Basic communication with servers.
 */
object ServerConnection {

    /**
     * Callback to call as result of request.
     */
    interface ResultCallback {

        /**
         * Called in case of successful result.
         */
        fun onSuccess()

        /**
         * Called in case of failed result with simple error structure.
         *
         * @param error
         * error result
         */
        fun onFailed(error: ErrorResult)
    }

    /**
     * Simple listener with server callback response.
     */
    interface ServerCallback {

        /**
         * Called in case of failed request.
         *
         * @param code
         * code of result
         */
        fun onFailed(code: Int)

        /**
         * Called in case of successful result.
         *
         * @param code
         * code of result
         * @param data
         * received packet from server
         */
        fun onSuccess(code: Int, data: Payload)
    }

    /**
     * Download file of the area and save it to the storage.
     *
     * @param file
     * area to download
     * @param callback
     * result callback
     */
    fun download(file: HgtFileArea, callback: ServerConnection.ResultCallback) {
        // initial check if storage directory is writable
        if (!checkWritable(callback)) {
            // A read-only storage directory already reported onFailed, so no request is sent.
            return
        }

        // The server URL takes the area name without ".hgt". replace() drops every occurrence, so
        // "x.hgt" becomes "x".
        val fileName = file.fileName.replace(".hgt", "")
        val downloadListener = HgtDownloadListener(file, callback)

        // requestServerData runs on the calling thread, so download returns only after the
        // listener has handled the result.
        return requestServerData(
            ServerEndpoints.get().hgtUrl(fileName, false),
            downloadListener
        )
    }

    /**
     * Helper function that check if storage directory is writable.
     *
     * @param callback
     * result callback
     * @return `TRUE` if storage directory is writable
     */
    private fun checkWritable(callback: ServerConnection.ResultCallback): Boolean {
        // initial check if storage directory is writable
        if (!AppHolder.get().storage().isWritable) {
            val filePath = ResourceHolder.getString(
                com.dradenia.locus.core.R.string.problem_with_dir_read_only,
                AppHolder.get().storage().path()
            )
            // Code 11222 reports the read-only directory and names its path, before any network
            // traffic happens.
            callback.onFailed(
                ErrorResult.create(
                    11222,
                    filePath, null
                )
            )
            return false
        }
        return true
    }

    /**
     * Send request to download data from server. Function run task in current
     * thread.
     *
     * @param url
     * address to call
     * @param listener
     * response listener
     */
    private fun requestServerData(url: URL?, listener: DownloadListener) {
        // ensure that URL is not null
        if (url == null) {
            // A null URL ends here with a log only, and the listener receives neither onSuccess
            // nor onFailed.
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(null, LogFormatter.format(logConfig, null), "getServerTime($listener), incorrect URL")
            }
            return
        }

        // Declared outside try so that catch can build an error from the response and finally can
        // close it.
        var resHttp: Response? = null
        try {
            // fetch result
            resHttp = HttpFetcher.fetch(url.toString())

            // check any other status then OK - redirection etc
            if (!resHttp.isOk) {
                // Any status other than OK, including redirects, counts as a failure.
                listener.onFailed(ResponseUtils.error(resHttp))
                return
            }

            // read body of response
            val body = ResponseUtils.body(resHttp)
            if (body != null) {
                listener.onSuccess(resHttp.code(), body)
            } else {
                // A response with a null body is reported as error 10102.
                listener.onFailed(ErrorResult(10102))
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(e, LogFormatter.format(logConfig, null), "getServerData($url, $listener)")
            }
            // If fetch threw before a response existed, the error code is 0. Otherwise the error
            // is built from the response.
            if (resHttp != null) {
                listener.onFailed(ResponseUtils.error(resHttp))
            } else {
                listener.onFailed(ErrorResult(0))
            }
        } finally {
            if (resHttp != null) {
                // Runs on every path, including the early return after a non-OK status.
                CloseQuietly.close(resHttp)
            }
        }
    }

    /**
     * Helper function that save file correctly.
     *
     * @param data
     * file data to save
     * @param fileName
     * zip file name
     * @return `TRUE` if operation finished successfully
     */
    internal fun saveFile(data: ByteArray, fileName: String): Boolean {
        // Stays 0 when storage returns no file, so the method then returns false.
        var ret = 0L

        // The entry named fileName is extracted from the zip bytes into the opened stream. use()
        // closes the stream even if extraction throws, and the exception reaches the caller.
        val file = AppHolder.get().storage().file(fileName)
        (if (file != null) file.open(AppContext.get()) else null).use { vfOS ->
            UtilsZip.unpackEntry(ByteArrayInputStream(data), fileName, vfOS, null)
        }

        // check size of the saved file
        if (file != null) {
            ret = file.size()
        }

        // An empty extracted file counts as a failed save.
        return ret > 0
    }

    /**
     * A null request sends an empty Payload, as in sendRequest.
     */
    fun sendData(hierarchy: Array<String>, request: Payload?, callback: ServerConnection.ServerCallback) {
        val url = ServerEndpoints.get().urlFor(hierarchy, null).toExternalForm()
        sendRequest(url, request, callback)
    }

    /**
     * Send request to default configured server.
     *
     * @param request
     * request parameters to send
     * @param callback
     * callback listener
     */
    fun sendDefault(request: Payload, callback: ServerConnection.ServerCallback) {
        val url = ServerEndpoints.get().defaultUrl().toExternalForm()
        sendRequest(url, request, callback)
    }

    /**
     * Send generic request to server, create correct header and only takes response.
     *
     * @param url
     * URL to send packet to
     * @param requestParam
     * own packet to send. If set to 'null', empty one will be
     * generated.
     * @param callback
     * callback listener
     */
    private fun sendRequest(url: String, requestParam: Payload?, callback: ServerConnection.ServerCallback) {
        var detail: HttpResult? = null
        try {

            // prepare packet to send
            val requestPacket = requestParam ?: Payload()
            // Header and target overwrite any values the caller set. A non-null requestParam is
            // modified in place.
            requestPacket.header = buildHeader(PrefsRegistry.connectionInfo())
            requestPacket.target = buildDeviceInfo()

            // prepare request
            val builder = HttpRequestBuilder(HttpMethod.POST, url)
            builder.setContentType("application/octet-stream")
            builder.setBody(requestPacket.getAsBytes())

            // resolve flag of the request over reflection
            val configHolder = (ClassLookup.find(
                14 - KeyEvent.normalizeMetaState(0),
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                TextUtils.getOffsetAfter("", 0) + 35
            ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
            // Reflective invoke wraps the thrown exception. Rethrowing its cause lets the outer
            // catch see the original, or the throwable itself when there is no cause.
            val config = try {
                (ClassLookup.find(
                    Color.rgb(0, 0, 0) + 16777230,
                    (48 - AndroidCharacter.getMirror('0').code).toChar(),
                    35 - ExpandableListView.getPackedPositionType(0L)
                ) as Class<*>).getMethod("write").invoke(configHolder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val configValue = try {
                (ClassLookup.find(
                    12 - (Process.myPid() shr 22),
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 53182).toChar(),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 9
                ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver")
                    .invoke(config) as Boolean
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The request flag is the inverse of the reflected boolean.
            builder.setFlag(!configValue)

            // execute
            detail = builder.execute()

            // evaluate result
            if (detail.isSuccessful()) {
                val responseData = Payload()
                // A body that fails to load goes to the catch and is reported as 1808.
                responseData.load(detail.body())

                // all OK
                callback.onSuccess(detail.code(), responseData)
            } else {
                detail.isNoConnection()
                // A non-successful result passes the response code, not an internal error code.
                callback.onFailed(detail.code())
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "sendServerDataRequest()")
            }
            // Any exception, from building, reflection, sending or decoding, shows a generic
            // message and reports code 1808.
            MessageNotifier.show(com.dradenia.locus.core.R.string.unexpected_problem)
            callback.onFailed(1808)
        } finally {
            if (detail != null) {
                // Runs on every path, so the result is always closed once executed.
                UtilsIO.close(detail)
            }
        }
    }

    /**
     * Build header packet by actual information.
     */
    private fun buildHeader(permission: ConnectionInfo?): HeaderBuilder {
        val header = HeaderBuilder()
        header.appendId(ProtocolVersionType.get().id())
        header.setPackageName(AppInfo.packageName())
        header.setVersionName(AppInfo.versionName())
        // A missing signature is sent as 0.
        header.appendInt(PackageInfoHelper.signature()?.hashCode() ?: 0)
        header.appendInt(PackageInfoHelper.versionCode())
        header.appendId(UserIdentity.userId())

        // Login fields are added only when a non-empty user name exists.
        if (permission != null && StringUtils.isNotEmpty(permission.userName())) {
            // fill online logon data if available
            header.setLoginTime(permission.time())
            header.setUserName(permission.userName())
            // The resolved value is appended to this same header by UrlResultListener. On failure
            // it is only logged.
            CredentialsResolver.resolve(
                permission, false,
                UrlResultListener(header)
            )
        }
        return header
    }

    /**
     * Build device information.
     */
    private fun buildDeviceInfo(): DeviceInfo {
        // fill device info
        val builder = DeviceInfo()
        // The device id and the Build fields identify the device as the request target.
        builder.setDeviceId(DeviceIdentity.id())
        builder.setManufacturer(Build.MANUFACTURER)
        builder.setDevice(Build.DEVICE)
        builder.setModel(Build.MODEL)

        return builder
    }

    /**
     * Basic listener for download.
     */
    internal interface DownloadListener {

        /**
         * Called in case of successful data received.
         *
         * @param code
         * code of result
         * @param body
         * main body response
         */
        fun onSuccess(code: Int, body: ByteArray)

        /**
         * Called in case of failed result.
         *
         * @param error
         * error result
         */
        fun onFailed(error: ErrorResult)
    }
}
