package o

import androidx.fragment.app.Fragment

object LabelKey {
    @JvmStatic
    fun logState(fragment: Fragment) {

        val fragTag: String = fragment.javaClass.simpleName

        val logger: Logger = Logger.get()
        // Checking the level first means the long message is only built when verbose logging is
        // enabled.
        if (logger.level().level <= LogLevel.VERBOSE.level) {
            logVerbose(LogTag.of(logger, fragTag), "state: " + fragment.lifecycle.currentState + ", " +
                    "id: " + fragment.hashCode() + ", " +
                    "added: " + fragment.isAdded + ", " +
                    "visible: " + fragment.isVisible + ", " +
                    "removing: " + fragment.isRemoving + ", " +
                    "detached: " + fragment.isDetached)
        }
    }
}
