package o

/**
 * Simple listener of upload progress.
 *
 * @param listener upload listener that receives updated progress
 */
class UploadProgressListener(
    private val listener: StorageProviderBase.UploadListener,
    private val offset: Long,
    private val total: Long
) : ProgressRequestBody.Listener {

    /**
     * written counts from the start of this request. Example: offset 499 and written 100 are
     * reported as 599 of the total.
     */
    override fun onProgress(written: Long, length: Long) {
        listener.onProgress(offset + written, total)
    }
}
