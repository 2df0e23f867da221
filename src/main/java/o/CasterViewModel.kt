package o

import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Model of the list of NTRIP casters ([CasterFragment]): the stored casters, the selected one, the
 * auto-start flag and whether the client runs.
 */
class CasterViewModel : BaseViewModel() {

    /** State of the NTRIP client service. */
    data class ServiceState(val isRunning: Boolean)

    /** Start the client with the app. */
    val autoStart = MutableStateFlow(NtripSettings.autoStart().getValue())

    /** Stored casters. */
    val casters: StateFlow<List<NtripCasterParams>> = NtripSettings.casterParamsFlow()
        .stateIn(viewModelScope, SharingStarted.Eagerly, NtripSettings.listOfNtripClientParams)

    /** Name of the caster the client connects to. */
    val selectedCasterName = MutableStateFlow(NtripSettings.selectedCasterName.resolveValue())

    /** Whether the client runs now. */
    val serviceState: StateFlow<ServiceState> = NtripConnection.activeState()
        .map { ServiceState(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ServiceState(NtripConnection.activeState().value))

    fun setAutoStart(value: Boolean) {
        NtripSettings.autoStart().setValue(value)
        autoStart.value = value
    }

    fun selectCaster(name: String) {
        NtripSettings.selectedCasterName.setValue(name)
        selectedCasterName.value = name
    }

    fun deleteCaster(name: String) {
        NtripSettings.listOfNtripClientParams = NtripSettings.listOfNtripClientParams.filter { it.name != name }
    }
}
