package o

import androidx.lifecycle.SavedStateHandle
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.MsgFormat
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams
import com.dradenia.android.library.ntrip.service.sourceTable.MountPointStr
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import org.greenrobot.eventbus.EventBus
import app.Logger4
import common.NtripEvents as SettingsEvent

/**
 * Allows to choose mount point when is needed.
 */
class MountPointViewModel @Inject constructor(handle: SavedStateHandle) : BaseViewModel() {
    /**
     *
     * @property Loading Initial state when we're loading the mount points from the caster
     * @property Empty Caster returned no mount point.
     * @property Success Mount point fetched successfully.
     */
    sealed class MountPointsState {
        object Loading : MountPointsState()

        object Empty : MountPointsState()

        data class Success(val mountPoints: List<MountPointStr>) : MountPointsState()
    }

    /**
     * UUID of the parent parameters.
     */
    private val parentUuid: String = handle.get<String>(KEY_PARENT_UUID)!!

    /**
     * Caster parameters to get the mount points.
     */
    private val ntripCasterParams = UtilsJsonK.fromJson<NtripCasterParams>(handle.get<String>(KEY_NTRIP_CASTER)!!)!!

    /**
     * Mount point list loaded from the caster.
     */
    val mountPointsState = MutableStateFlow<MountPointsState>(MountPointsState.Loading)

    /**
     * Selected mount point.
     */
    val selectedMountPoint = MutableStateFlow(ntripCasterParams.mountPoint)

    /**
     * Users given mount point name.
     */
    val mountPointNames = InputField.create(this, (ntripCasterParams.mountPoint.takeIf { it != MountPointStr.DUMMY }?.name).orEmpty())

    /**
     * Users selected message format.
     */
    val msgFormatState = MutableStateFlow((ntripCasterParams.mountPoint.takeIf { it != MountPointStr.DUMMY }?.msgFormat)
            ?: MsgFormat.RTCM30)

    /**
     * When no real mount point is stored, NMEA input defaults to required.
     */
    val requireNmeaInputState = MutableStateFlow(
            (ntripCasterParams.mountPoint.takeIf { it != MountPointStr.DUMMY }?.requireNmeaInput)
                    ?: true)

    init {
        loadMountPoints()
    }

    fun loadMountPoints() {
        MountPointLoader.load(ntripCasterParams, loadScope()) { result ->
            Logger4.d("loadMountPoints(), result: $result")
            when (result) {
                is LoadResult.Success -> {
                    // Returning early keeps an empty result from ever becoming a Success state.
                    if (result.data.isEmpty()) {
                        mountPointsState.value = MountPointsState.Empty
                        return@load
                    }
                    // With exactly one mount point there is nothing to choose, so it is selected
                    // and the screen closes without showing a list.
                    if (result.data.size == 1) {
                        onMountPointSelected(result.data.first())
                        return@load
                    }
                    // If the previous selection is missing from the fresh list, it is cleared and
                    // the parent is told, so the parent never keeps a mount point the caster no
                    // longer offers.
                    if (selectedMountPoint.value !in result.data) {
                        selectedMountPoint.value = MountPointStr.DUMMY
                        EventBus.getDefault().post(SettingsEvent.MountPointSelected(MountPointStr.DUMMY, parentUuid))
                    }
                    mountPointsState.value = MountPointsState.Success(result.data)
                }
                is LoadResult.Error -> {
                    // A failed load is reported and the screen closes instead of staying in
                    // Loading.
                    ErrorReporter.report(result.exception)
                    dismiss()
                }
            }
        }
    }

    /**
     * Validates the entered mount point name and, if it is valid, selects a mount point built from
     * the entered values.
     */
    fun validateMountPoint() {
        if (mountPointNames.check(UiText.Resource(R.string.field_cannot_be_empty)) { it.notEmpty() }) {
            // Built on DUMMY with the entered name, format and NMEA flag, so any field not entered
            // keeps its DUMMY value.
            onMountPointSelected(MountPointStr.DUMMY.copy(
                    name = mountPointNames.value,
                    format = msgFormatState.value.format,
                    requireNmeaInput = requireNmeaInputState.value))
        }
    }

    fun onMountPointSelected(mountPoint: MountPointStr) {
        // The parent UUID lets receivers match this event to their own parameters.
        EventBus.getDefault().post(SettingsEvent.MountPointSelected(mountPoint, parentUuid))
        dismiss()
    }

    companion object {
        /**
         * Key of the parent parameters UUID.
         */
        const val KEY_PARENT_UUID = "parent_uuid"

        /**
         * Caster parameters object, used to choose the correct MountPoint or Dummy.
         */
        const val KEY_NTRIP_CASTER = "caster"
    }
}
