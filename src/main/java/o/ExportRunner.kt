package o

import app.Logger4

/**
 * Runs an [exporter] with [params] and tells a [Listener] its progress and result; the written
 * files' paths end in [results].
 */
class ExportRunner(private val exporter: Exporter, private val params: ExportParams) {

    /** Listener of one export. */
    interface Listener {

        /** Screen that shows the export, `null` when it runs in the background. */
        fun getContext(): BaseActivity?

        fun onProgress(percent: Int)

        /** Export ended with [result]; [logAction] asks to log it. */
        fun onFinished(result: ErrorResult, logAction: Boolean)
    }

    /** Paths of the written files. */
    val results: MutableList<String> = ArrayList()

    /**
     * Run the export now, on the caller's thread; [listener] gets the result before this returns.
     */
    fun start(listener: Listener) {
        val result = try {
            val file = exporter.export(params) { listener.onProgress(it) }
            results.add(file.absolutePath)
            ErrorResult.success()
        } catch (e: Exception) {
            Logger4.e(e, "ExportRunner", "start($params)")
            ErrorResult.create(12400, e.message ?: "", e)
        }
        listener.onFinished(result, true)
    }
}
