package o

import android.content.Context
import android.location.LocationManager
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.gis.R
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Model of the GNSS manager screen ([ContentFragment]): what its cards of the receiver, system,
 * NTRIP client and devices show.
 */
class ContentViewModel : BaseViewModel() {

    /** The receiver the location comes from: the device's own GNSS. */
    val receiverInfo = MutableStateFlow(
        "${ResourceUtils.getString(R.string.gnss)}: ${ResourceUtils.getString(R.string.internal)}")

    /** The device and its Android version. */
    val systemInfo = MutableStateFlow("${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}")

    /** Name of the caster the NTRIP client connects to. */
    val ntripCaster = MutableStateFlow(NtripSettings.selectedCasterName.resolveValue())

    /** State of the NTRIP client. */
    internal val ntripState: StateFlow<ModelSection.State> = NtripConnection.state()

    /** Time the NTRIP client connected (0 while it is not connected). */
    val ntripConnectionTime: StateFlow<Long> = NtripConnection.state()
        .map { if (it == ModelSection.State.CONNECTED) System.currentTimeMillis() else 0L }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0L)

    /** The primary device: the device's own GNSS receiver. */
    val primaryDeviceName = MutableStateFlow(ResourceUtils.getString(R.string.internal))

    /** Whether the primary device's GPS is on in the system. */
    val primaryDeviceStatus = MutableStateFlow(ResourceUtils.getString(
        if (gpsEnabled()) R.string.enabled else R.string.disabled))

    /** The secondary device: none chosen. */
    val secondaryDeviceName = MutableStateFlow(ResourceUtils.getString(R.string.none))

    /** Id under which the mount point chosen for a caster comes back to this screen. */
    val mountPointSelection: String = UUID.randomUUID().toString()

    private fun gpsEnabled(): Boolean {
        val manager = AppContext.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return manager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
    }
}
