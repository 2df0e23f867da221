/*
 * Starts an activity for an action, using the activity class from the info's own target and the
 * info's extras. Subclasses supply a primary target; metas and targets default to empty lists.
 */
package o

import android.content.Context
import android.content.Intent

abstract class ActionLauncher {
    open fun launch(host: ActionHost, info: ActionInfo, target: ActionTarget) {
        // The host must also be a Context, or this cast throws ClassCastException.
        val context = host as Context
        val actionTarget: ActionTarget? = info.target()
        val activityClass = actionTarget?.activityClass()

        val intent = Intent(context, activityClass)
        intent.putExtras(info.extras())
        host.startActivity(intent)
    }

    open fun metas(): List<ActionMeta> {
        return emptyList()
    }

    abstract fun primaryTarget(): ActionTarget

    open fun targets(): List<ActionTarget> {
        return ArrayList()
    }
}
