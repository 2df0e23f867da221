/*
 * Sends file-manager analytics events through EventTracker, each putting one string into the event
 * bundle. The flow logger also writes a debug line when the default log category allows debug
 * priority.
 */
package o
import app.Logger4

object FileManagerLogger {

    enum class FileOperation(val code: String) {
        C01("22A"),
        C02("22B"),
        C03("3A"),
        C04("3B"),
        COPY("3_CP"),
        MOVE("3_MV")
    }

    fun trackStart(itemId: Long) {
        EventTracker.track("lco_file_manager_start") { bundle ->
            bundle.putString("item_id", itemId.toString())
        }
    }

    fun logFlow(flow: String) {
        val logger = LogCategory.default
        // The line is written only when the category's minimum priority value is at or below
        // DEBUG's value.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "logFileManagerFlow($flow)")
        }
        // A blank flow still gets the debug line, but no event is tracked.
        if (flow.isBlank()) {
            return
        }
        EventTracker.track("lco_file_manager_flow") { bundle ->
            bundle.putString("item_name", flow)
        }

    }

    fun logRootDir(root: StorageRoot) {
        EventTracker.track("lco_file_manager_root_dir") { bundle ->
            val type = if (root.isPrivate()) "private" else "public"
            // Internal is checked before external, so a private root reporting both is labeled
            // internal_private.
            val accessibility = when {
                root.isInternal() -> "internal_$type"
                root.isExternal() -> "external_$type"
                else -> "unknown_$type"
            }
            bundle.putString("item_name", accessibility)
        }
    }

}
