/*
 * Stores a per-category user debug flag in AppSettings, which defaults to false when read, and
 * changes the category's minimum log priority to match. Enabling sets VERBOSE; disabling sets
 * WARN. Either way, the change is logged through the category itself when its new minimum allows
 * that level.
 */
package app
import o.AppSettings
import o.LogCategory
import o.LogFormatter
import o.LogLevel

object LogDebugSettings {
    @JvmStatic
    fun isUserDebugEnabled(channel: LogCategory): Boolean {
        return AppSettings.getInstance()
            .getBoolean("PREF_LOGS_" + channel.title.toString().uppercase() + "_USER_DEBUG", false)
    }

    // Stores the user's choice and lowers the channel to VERBOSE or raises it to WARN.
    @JvmStatic
    fun setUserDebugEnabled(channel: LogCategory, enabled: Boolean) {
        // The key is built from the upper-cased title; for example, the title net gives
        // PREF_LOGS_NET_USER_DEBUG.
        AppSettings.getInstance().putBoolean("PREF_LOGS_" + channel.title.toString().uppercase() + "_USER_DEBUG", enabled)
        if (enabled) {
            channel.minPriority = LogLevel.VERBOSE
            // Whether this message is written depends on how VERBOSE's priority compares with
            // DEBUG's.
            if (channel.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                    null,
                    LogFormatter.format(channel, null),
                    "minPriority set to VERBOSE"
                )
                return
            }
            return
        }
        channel.minPriority = LogLevel.WARN
        if (channel.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(channel, null), "minPriority set to WARN")
        }
    }
}
