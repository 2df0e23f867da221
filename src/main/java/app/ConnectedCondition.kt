/*
 * Evaluates a connection status as true when it isn't open or, from API 26 on, isn't secure; a
 * task matches only when its requirement is CONNECTED.
 */
package app

import android.os.Build

internal class ConnectedCondition(tracker: ConditionTracker) : ConditionController(tracker) {

        override fun read(value: Any): Boolean = write(value as ConnectionStatus)

        override fun read(task: TaskSpec): Boolean =
            task.state.read() == NetworkRequirement.CONNECTED

        fun write(status: ConnectionStatus): Boolean {
            return if (Build.VERSION.SDK_INT >= 26) {
                !status.isOpen || !status.isSecure
            } else !status.isOpen
        }
    }
