package o

import androidx.compose.runtime.Composer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.SensorHandler
import app.SensorInfo
import lib.UiComposer

internal class StatusContent(
    private val device: SensorInfo,
    private val connectedStatus: State<SensorHandler.State?>,
    private val state: State<SensorInfo?>,
    private val imageIndex: MutableState<String>
) : (Composer, Int) -> Unit {

    /**
     * Skipped when value has bit 1 set, bits 0 and 3 clear, and the composer is skipping.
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
        val currentStatus = state.value
        // The status applies only when this row's device matches the current one, compared by
        // id.
        val isContained = (
                currentStatus != null &&
                        currentStatus.id == device.id
                )

        // prepare correct text according to variable state
        val status = when (connectedStatus.value?.takeIf { isContained }) {
            SensorHandler.State.CLOSED -> {
                " \u2022 " + ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.sensor_disconnected)
            }
            // The connecting and waiting states append the animated dots; the closed and connected
            // states do not.
            SensorHandler.State.CONNECTING -> {
                " \u2022 " + ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.searching) +
                        imageIndex.value
            }
            SensorHandler.State.LISTEN -> {
                " \u2022 " + ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.waiting) +
                        imageIndex.value
            }
            SensorHandler.State.TRACKING_DATA -> {
                " \u2022 " + ResourceUtils.getString(com.dradenia.locus.core.R.string.connected)
            }
            else -> ""
        }

        // load source and display it
        val name = ResourceUtils.getString(device.sensorType.qualifier.titleShort)
        UiComposer(refresh).call {
            Text(UiText.Plain(name + status))
        }
    }
}
