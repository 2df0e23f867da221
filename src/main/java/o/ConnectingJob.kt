/*
 * Runs as the effect behind a device row's connecting indicator and writes the dots text shared
 * with the row's status line. It first checks that the selected device matches this row's device
 * and that the connection is CONNECTING or LISTEN. If either check fails, it clears the text and
 * ends; otherwise it cycles the dots until cancelled.
 */
package o

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.SensorHandler
import app.SensorInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ConnectingJob(
    private val device: SensorInfo,
    private val items: State<SensorInfo?>,
    private val connectedStatus: State<SensorHandler.State?>,
    private val imageIndex: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        //
        // check if device is already in connecting status
        //
        val selected = items.value
        // Devices are matched by id; with no selection the check fails and the dots are cleared.
        val isContained = selected != null && selected.id == device.id
        if (!isContained || !listOf(
                SensorHandler.State.CONNECTING,
                SensorHandler.State.LISTEN
            ).contains(connectedStatus.value)
        ) {
            // Clearing here removes dots left over from an earlier run once the connection leaves
            // the two waiting states.
            imageIndex.value = ""
            return
        }

        //
        // indicating dots for connecting status
        //
        repeat(Int.MAX_VALUE) { index ->
            imageIndex.value = ".".repeat(index % 3 + 1)
            // index % 3 + 1 gives one, two, three, then one dot again (index 3 gives "."). Each
            // step waits 500 ms, and cancelling the coroutine ends the loop at this delay.
            delay(500L)
        }
    }
}
