/*
 * Default keyboard-visibility callback that only logs the new state at debug level.
 */
package common
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import app.Logger4

interface KeyboardVisibilityListener {

    fun onKeyboardVisibilityChanged(visible: Boolean) {
        val logger = LogCategory.default
        // Skips the log when the default category's threshold is above DEBUG.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            val tag = LogFormatter.format(logger, null)
            Logger4.d(null, tag, "onKeyboardVisibilityChanged($visible)")
        }
    }
}
