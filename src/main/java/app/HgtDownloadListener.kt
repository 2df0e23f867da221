/*
 * Handles a finished area download. A 204 response marks the area empty; otherwise the body is
 * saved through ServerConnection.saveFile. Either success refreshes FirstRunHelper and then
 * notifies the callback. A save that fails or throws is reported to ErrorReporter with storage
 * details and ends in callback.onFailed with code 11107. Errors from the request itself are passed
 * straight through to the callback.
 */
package app

import java.net.HttpURLConnection
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult
import o.AppHolder
import o.ErrorReporter
import o.HgtFileArea
import o.ResourceUtils as ResourceHolder

/**
 * Listener for result of download task.
 *
 * @param area area to download
 * @param callback result callback
 */
internal class HgtDownloadListener(private val area: HgtFileArea,
                                   private val callback: ServerConnection.ResultCallback) : ServerConnection.DownloadListener {

    override fun onSuccess(code: Int, body: ByteArray) {
        // test for response 204 - no content in area
        if (code == HttpURLConnection.HTTP_NO_CONTENT) {
            // A 204 response means the server has no data for this area, so the area is recorded
            // as empty and no file is saved.
            area.markEmpty()
            FirstRunHelper.refresh()
            callback.onSuccess()
            return
        }

        var ex: Exception? = null
        try {
            // save received data
            if (ServerConnection.saveFile(body, area.fileName)) {
                FirstRunHelper.refresh()
                callback.onSuccess()
                return
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e,
                    LogFormatter.format(logConfig, null),
                    "downloadHgtFile($area, $callback) onSuccess($code, $body)"
                )
            }
            // The exception is kept so the report and the ErrorResult carry the real cause. When
            // saveFile simply returns false, ex stays null and a generic exception is reported
            // instead.
            ex = e
        }
        // create error report immediately
        ErrorReporter.get().report(
            ex ?: Exception("Unknown problem")
        ) { builder ->
            builder.putString("area", area.toString())
            builder.putString("dir", AppHolder.get().storage().path() ?: "<problem>")
            builder.putBoolean("canWrite", AppHolder.get().storage().isWritable)
        }

        val text = ResourceHolder.getString(com.dradenia.locus.core.R.string.problem_whoops)
        callback.onFailed(ErrorResult.create(11107, text, ex))
    }

    override fun onFailed(error: ErrorResult) {
        callback.onFailed(error)
    }
}
