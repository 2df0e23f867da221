/*
 * Receives a string result for a HeaderBuilder. On success the string is appended to the header;
 * on failure the error is only logged, and the header is left unchanged.
 */
package app
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult

/**
 * @param buffer `HeaderBuilder` for completion
 */
internal class UrlResultListener(private val buffer: HeaderBuilder) : ResultListener<String> {

    override fun onSuccess(item: String) {
        buffer.append(item)
    }

    override fun onFailed(error: ErrorResult) {
        val logConfig = LogCategory.default
        if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(null, LogFormatter.format(logConfig, null), "onFailed($error)")
        }
    }
}
