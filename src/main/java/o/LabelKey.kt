/*
 * Logs a fragment's lifecycle state, hash code and attachment flags as one verbose line, tagged by
 * its class's simple name under the default log category.
 */
package o

import androidx.fragment.app.Fragment
import app.Logger4

object LabelKey {
    @JvmStatic
    fun logState(fragment: Fragment) {

        val fragTag: String = fragment.javaClass.simpleName

        val logger: LogCategory = LogCategory.default
        // The message is built only when the category's minimum priority is no higher than
        // VERBOSE, so the concatenation is skipped otherwise.
        if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
            Logger4.v(LogFormatter.format(logger, fragTag), "state: " + fragment.lifecycle.currentState + ", " +
                    "id: " + fragment.hashCode() + ", " +
                    "added: " + fragment.isAdded + ", " +
                    "visible: " + fragment.isVisible + ", " +
                    "removing: " + fragment.isRemoving + ", " +
                    "detached: " + fragment.isDetached)
        }
    }
}
