package o

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * List of the devices of the secondary role, opened from the secondary device card of the GNSS
 * manager screen ([ContentFragment]; the primary card opens the first commit's [CorrectionInfo]);
 * its model ([SecondaryDeviceListViewModel]) is made by the factory given to [create].
 */
class DeviceListFragment : ComposeFragment() {

    private var factory: () -> DeviceListViewModel = { SecondaryDeviceListViewModel() }

    override val viewModel: DeviceListViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = factory() as T
        }
    }

    @Composable
    override fun ScreenContent() {
        val devices by viewModel.devices.collectAsState()
        Column(Modifier.verticalScroll(rememberScrollState())) {
            TopBar(UiText.Resource(R.string.sen_sensors_manager), onNavigationClick = { close() })
            devices.forEach { Text(it, Modifier.padding(16.dp)) }
        }
    }

    companion object {

        /** A list whose model [factory] makes. */
        fun create(factory: () -> DeviceListViewModel): DeviceListFragment =
            DeviceListFragment().also { it.factory = factory }
    }
}

/** Model of a [DeviceListFragment]: names of the devices it lists. */
abstract class DeviceListViewModel : BaseViewModel() {
    abstract val devices: StateFlow<List<String>>
}

/** Devices for the secondary role: none. */
class SecondaryDeviceListViewModel : DeviceListViewModel() {
    override val devices = MutableStateFlow(emptyList<String>())
}
