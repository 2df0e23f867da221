package o

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Drives the dots text for one device.
 */
internal class ConnectingJob(
    private val device: Reflector,
    private val items: setKeyline<Reflector?>,
    private val connectedStatus: setKeyline<out `Variable$Adapter`.CustomActionResultReceiver?>,
    private val imageIndex: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        //
        // check if device is already in connecting status
        //
        val selected = items.IconCompatParcelizer()
        val isContained = selected != null && selected.write() == device.write()
        // If the device is not current, or the state is neither CONNECTING nor LISTEN, the dots
        // are cleared and the job ends.
        if (!isContained || !listOf(
                `Variable$Adapter`.CustomActionResultReceiver.CONNECTING,
                `Variable$Adapter`.CustomActionResultReceiver.LISTEN
            ).contains(connectedStatus.IconCompatParcelizer())
        ) {
            imageIndex.write("")
            return
        }

        //
        // indicating dots for connecting status
        //
        repeat(Int.MAX_VALUE) { index ->
            imageIndex.write(".".repeat(index % 3 + 1))
            delay(500L)
        }
    }
}
