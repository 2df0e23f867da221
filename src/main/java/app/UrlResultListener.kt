package app

/**
 * @param buffer `HeaderBuilder` for completion
 */
internal class UrlResultListener(private val buffer: HeaderBuilder) : ResultListener<String> {

    override fun onSuccess(item: String) {
        // Each resolved string is appended to the header given at construction.
        buffer.append(item)
    }

    override fun onFailed(error: ErrorResult) {
        // The failure is only logged, and the header stays without the resolved value.
        val logConfig = LogConfig.current()
        if (logConfig.minLevel().priority() <= LogLevel.ERROR.priority()) {
            Logger.e(null, LogTag.of(logConfig, null), "onFailed($error)")
        }
    }
}
