package o

import androidx.compose.runtime.Composer

import androidx.compose.runtime.MutableState

internal class StatusContent(
    private val device: Reflector,
    private val connectedStatus: setKeyline<out `Variable$Adapter`.CustomActionResultReceiver?>,
    private val state: setKeyline<Reflector?>,
    private val imageIndex: MutableState<String>
) : (Composer, Int) -> Unit {

    /**
     * Skipped when value has bit 1 set, bits 0 and 3 clear, and addContentView() is true.
     */
    override fun invoke(refresh: Composer, value: Int) {
        if ((value and 0xb) == 2 && refresh.skipping) {
            refresh.skipToGroupEnd()
            return
        }

        //
        // check if given device is in connect status
        //

        // load current status
        val currentStatus = state.IconCompatParcelizer()
        // The status applies only when this row's device matches the current one, compared by
        // write().
        val isContained = (
                currentStatus != null &&
                        currentStatus.write() == device.write()
                )

        // prepare correct text according to variable state
        val status = when (connectedStatus.IconCompatParcelizer()?.takeIf { isContained }) {
            `Variable$Adapter`.CustomActionResultReceiver.CLOSED -> {
                " \u2022 " + readVariable.`MediaBrowserCompat$SearchResultReceiver`(com.dradenia.locus.core.gis.R.string.bt_state_disconnected)
            }
            // The connecting and waiting states append the animated dots; the closed and connected
            // states do not.
            `Variable$Adapter`.CustomActionResultReceiver.CONNECTING -> {
                " \u2022 " + readVariable.`MediaBrowserCompat$SearchResultReceiver`(com.dradenia.locus.core.gis.R.string.bt_state_searching) +
                        imageIndex.IconCompatParcelizer()
            }
            `Variable$Adapter`.CustomActionResultReceiver.LISTEN -> {
                " \u2022 " + readVariable.`MediaBrowserCompat$SearchResultReceiver`(com.dradenia.locus.core.gis.R.string.bt_state_waiting) +
                        imageIndex.IconCompatParcelizer()
            }
            `Variable$Adapter`.CustomActionResultReceiver.TRACKING_DATA -> {
                " \u2022 " + readVariable.`MediaBrowserCompat$SearchResultReceiver`(com.dradenia.locus.core.R.string.connected)
            }
            else -> ""
        }

        // load source and display it
        val name = readVariable.`MediaBrowserCompat$SearchResultReceiver`(device.`_access$001`().read().IconCompatParcelizer())
        setForceDark.RemoteActionCompatParcelizer(
            isAlgorithmicDarkeningAllowed.read(name + status),
            0L, 0L, null, null, 0L, null, 0L, 0, 0, null, null,
            refresh,
            isAlgorithmicDarkeningAllowed.read.RemoteActionCompatParcelizer,
            0,
            4094
        )
    }
}
