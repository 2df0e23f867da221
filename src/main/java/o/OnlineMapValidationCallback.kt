/*
 * Receives the outcome of online map validation; on rejection it logs a warning with the captured
 * error result and tells the map content.
 */
package o

import kotlin.jvm.internal.Lambda
import app.Logger4

internal class OnlineMapValidationCallback(
    private val mapContent: MapContent,
    private val errorResult: ErrorResult
) : Lambda<Unit>(1), (Boolean) -> Unit {

    override fun invoke(validated: Boolean) {
        onValidated(validated)
    }

    fun onValidated(validated: Boolean) {
        if (!validated) {
            val result = errorResult
            val category = LogCategory.default
            // The warning is written only when the default category's minimum priority is at or
            // below WARN.
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(category, null), "initialize() - setOnlineMapValidated, online map set result: $result")
            }
            // Runs on every rejection, whether or not the warning was logged.
            mapContent.onOnlineMapRejected()
        }
    }
}
