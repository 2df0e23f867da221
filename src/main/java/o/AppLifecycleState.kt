package o

import java.util.concurrent.atomic.AtomicReference

/** Stage of the application's initialization. */
enum class AppLifecycleState {
    INITIALIZING_PRIMARY,
    INITIALIZED_PRIMARY,
    INITIALIZED_TERTIARY;

    companion object {
        private val current = AtomicReference(INITIALIZING_PRIMARY)

        /** Holder of the current stage. */
        fun holder(): AtomicReference<AppLifecycleState> = current

        /** The application reached [state]. */
        fun update(state: AppLifecycleState) {
            current.set(state)
        }
    }
}
