/*
 * Defines event message types, grouped as nested classes of an open container, covering preference
 * changes, task results, network state, language, fragment removal, location source start or
 * failure, three field-less markers, and app and activity lifecycle events. OnTaskResult keeps a
 * per-instance consumed flag shared by all three of its handle methods, so its data reaches a
 * success callback at most once and later attempts only log a warning. Several types override
 * equals and hashCode so that events with matching payloads compare equal.
 */
package o

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle as I_Lifecycle
import app.Logger4
import o.StoredPreference as PrefEntry

open class CompositeInlineList {

    class OnPrefChanged(val pref: PrefEntry<*>) {
        override fun toString() = "OnPrefChanged [key: ${pref.key}, value: ${pref.resolveValue()}]"
    }

    /**
     * Result of a started task, delivered with its request code, result code and optional data.
     * The data is handed to a callback at most once.
     */
    class OnTaskResult(val requestCode: Int,
                       val resultCode: Int,
                       val data: Intent?) {
        /**
         * Shared by every handle method and ignored by equals and hashCode, so a consumed result
         * still equals a fresh one with the same codes and data.
         */
        private var consumed = false
        /**
         * Known codes print by name, for example RESULT_OK rather than -1, while any other code,
         * such as 5, prints as its number.
         */
        override fun toString() = "OnTaskResult{requestCode: $requestCode, resultCode: ${when(resultCode) {
            RESULT_OK -> "RESULT_OK"
            RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()}}, data: $data]"

        /**
         * Only RESULT_OK with non-null data reaches the callback. RESULT_CANCELED is only logged
         * at debug level, and any other code, or RESULT_OK with null data, is ignored without a
         * log.
         */
        fun handleValidResult(okResult: ResultCallback<Intent>) {
            if (resultCode == RESULT_OK && data != null) {
                if (consumed) {
                    val logger = LogCategory.default
                    // The priority check runs before the message is built, so nothing is formatted
                    // when the category filters out warnings.
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                                "handleValidResult($okResult), result already consumed")
                    }
                }
                else {
                    // The flag is set before the callback runs, so if the callback throws, the
                    // result still counts as consumed.
                    consumed = true
                    okResult.onActivityResult(data)
                }
            } else if (resultCode == RESULT_CANCELED) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                            "handleValidResult($okResult), task canceled")
                }
            }
        }
        /**
         * onResultMissed runs only on RESULT_CANCELED. Neither callback runs for RESULT_OK with
         * null data or for custom result codes.
         */
        fun handleResult(onResult: (data: Intent) -> Unit, onResultMissed: (() -> Unit)? = null) {
            if (resultCode == RESULT_OK && data != null) {
                if (consumed) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                                "handleResult($onResult, $onResultMissed), result already consumed")
                    }
                }
                else {
                    consumed = true
                    onResult(data)
                }
            } else if (resultCode == RESULT_CANCELED) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                            "handleResult($onResult, $onResultMissed), task canceled")
                }
                onResultMissed?.invoke()
            }
        }
        /**
         * For a result with requestCode 7, a call passing 8 returns false and leaves consumed
         * unchanged. Passing 7 returns true even when no callback runs, for example on a repeat
         * call or an unrecognised result code.
         */
        fun handleResult(requestCode: Int, onResult: (data: Intent) -> Unit, onResultMissed: (() -> Unit)? = null): Boolean {
            if (requestCode != this.requestCode) return false
            if (resultCode == RESULT_OK && data != null) {
                if (consumed) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                                "handleResult($onResult, $onResultMissed), result already consumed")
                    }
                }
                else {
                    consumed = true
                    onResult(data)
                }
            } else if (resultCode == RESULT_CANCELED) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                            "handleResult($onResult, $onResultMissed), task canceled")
                }
                onResultMissed?.invoke()
            }
            return true
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OnTaskResult) return false

            if (requestCode != other.requestCode) return false
            if (resultCode != other.resultCode) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            var result = requestCode
            result = 31 * result + resultCode
            result = 31 * result + (data?.hashCode() ?: 0)
            return result
        }
    }

    data class OnNetworkChanged(val isOnline: Boolean,
                                val isWifiConnected: Boolean) {
        /**
         * Hashes the four states as 32 (online, wifi), 31 (online only), 1 (wifi only) and 0
         * (neither), so each combination hashes differently.
         */
        override fun hashCode() = (if (isOnline) 1 else 0) * 31 + (if (isWifiConnected) 1 else 0)
    }
    class OnLanguageChanged(val langId: String)
    /**
     * Equality depends only on the fragment class, so two removals of the same class are equal
     * events.
     */
    class OnFragmentRemoved(private val fragmentCls: Class<out Fragment>) {
        override fun toString() = "OnFragmentRemoved(fragmentCls=$fragmentCls)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OnFragmentRemoved) return false

            if (fragmentCls != other.fragmentCls) return false

            return true
        }

        override fun hashCode(): Int {
            return fragmentCls.hashCode()
        }
    }

    /** An external location source finished its start. */
    class Initialized

    /** An external location source failed to start. */
    class Failed

    class ReadMarker
    class WriteMarker
    class IconMarker
    data class OnAppLifecycleEvent(val event: PointGeocachingData) {
        override fun toString() = "OnAppLifecycleEvent(event=$event)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OnAppLifecycleEvent) return false
            // The very same event instance is required. The generated hashCode stays consistent
            // with this because one instance always hashes alike.
            return event === other.event
        }
    }
    class OnActivityLifecycleEvent(val act: Activity, val event: I_Lifecycle.Event){
        override fun toString() = "OnActivityLifecycleEvent(act=$act, event=$event)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OnActivityLifecycleEvent) return false
            // The activity is compared with equals and the lifecycle event by reference, which
            // matches equality because Lifecycle.Event is an enum.
            if (act != other.act) return false
            return event === other.event
        }

        override fun hashCode(): Int {
            return act.hashCode() * 31 + event.hashCode()
        }
    }
}
