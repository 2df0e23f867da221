package o

import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of the running application.
 */
object AppState {

    /** `true` while the application is in the foreground. */
    @JvmField
    val isForeground = AtomicBoolean(false)
}
