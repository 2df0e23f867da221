package o

import app.SensorEvents
import app.SensorHandler
import app.SensorInfo
import app.SensorRegistry
import kotlinx.coroutines.flow.MutableStateFlow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Model of the list of GNSS devices ([CorrectionInfo]): the known GNSS sensors of
 * [SensorRegistry], the one chosen as the hardware GNSS receiver (stored in
 * [NtripSettings.hardwareGnssId], none for the internal receiver) and the state of its connection.
 */
class GnssSourceViewModel : BaseViewModel() {

    /** Known sensors that are GNSS receivers. */
    val devices = MutableStateFlow(gnssSensors())

    /** The chosen receiver, null for the internal one. */
    val selected = MutableStateFlow(findSelected())

    /** State of the chosen receiver's connection, null while it has none. */
    val connectionState = MutableStateFlow(stateOf(selected.value))

    /** Whether the chosen receiver is being searched for (its connection's CONNECTING state). */
    val searching = MutableStateFlow(connectionState.value == SensorHandler.State.CONNECTING)

    init {
        EventBus.getDefault().register(this)
    }

    /** Choose [device] as the hardware GNSS receiver; null chooses the internal one. */
    fun select(device: SensorInfo?) {
        NtripSettings.hardwareGnssId().setValue(device?.id ?: -1L)
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: SensorEvents.OnSensorAdded) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: SensorEvents.OnSensorRemoved) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(info: SensorEvents.OnSensorStateChanged) = refresh()

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    private fun refresh() {
        devices.value = gnssSensors()
        selected.value = findSelected()
        connectionState.value = stateOf(selected.value)
        searching.value = connectionState.value == SensorHandler.State.CONNECTING
    }

    private fun gnssSensors(): List<SensorInfo> = SensorRegistry.sensorList().filter { it.sensorType.isGnss }

    private fun findSelected(): SensorInfo? = NtripSettings.hardwareGnssId().resolveValue().let { id ->
        gnssSensors().firstOrNull { it.id == id }
    }

    private fun stateOf(device: SensorInfo?): SensorHandler.State? =
        device?.let { SensorRegistry.connectorFor(it)?.state() }
}
