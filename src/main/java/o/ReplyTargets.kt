package o

import android.content.ComponentName
import android.content.Intent

/**
 * Receivers of the answers to other applications' requests. A request names its receiver by its
 * "resultHandler" extra: a component ("package/class") or an action to broadcast.
 */
object ReplyTargets {

    /** The receiver named by [resultHandlerId] as an empty intent, `null` when none is named. */
    fun get(resultHandlerId: String): Intent? {
        if (resultHandlerId.isBlank()) {
            return null
        }
        val component = if (resultHandlerId.contains('/')) {
            ComponentName.unflattenFromString(resultHandlerId)
        } else {
            null
        }
        return if (component != null) {
            Intent().setComponent(component)
        } else {
            Intent(resultHandlerId)
        }
    }
}
