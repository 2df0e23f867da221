package o

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.library.ntrip.R
import com.dradenia.android.library.ntrip.service.model.NtripCasterParams

/**
 * Lists the mount points of a caster's source table ([MountPointViewModel]); the one clicked goes
 * to the caster parameters being edited under the receiver's id.
 */
class MountPointSelectDialog : BaseComposeDialog() {

    private val model: MountPointViewModel by viewModels()

    override fun getViewModel(): MountPointViewModel = model

    @Composable
    override fun DialogContent() {
        val state by getViewModel().mountPointsState.collectAsState()
        DialogScaffold({ TopBar(UiText.Resource(R.string.ntr_param_mount_point), onClose = ::dismiss) }, {}) { scrollState, padding, _ ->
            Column(Modifier.verticalScroll(scrollState).padding(padding)) {
                when (val current = state) {
                    is MountPointViewModel.MountPointsState.Loading -> Text("…", Modifier.padding(16.dp))
                    is MountPointViewModel.MountPointsState.Empty ->
                        Text(UiText.Resource(R.string.ntr_no_mount_points_loaded).get(), Modifier.padding(16.dp))
                    is MountPointViewModel.MountPointsState.Success -> current.mountPoints.forEach { mountPoint ->
                        Column(Modifier.fillMaxWidth()
                            .clickable(enabled = mountPoint.msgFormat.supported) { getViewModel().onMountPointSelected(mountPoint) }
                            .padding(16.dp)) {
                            Text(mountPoint.name)
                            Text("${mountPoint.msgFormat.format} | ${mountPoint.country}")
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Shows the mount points of [caster]; the chosen one is posted for [receiver] (the id of the
         * caster parameters being edited).
         */
        fun show(activity: HostActivity, caster: NtripCasterParams, receiver: String) {
            val dialog = MountPointSelectDialog()
            dialog.setArgs(bundleOf(
                MountPointViewModel.KEY_PARENT_UUID to receiver,
                MountPointViewModel.KEY_NTRIP_CASTER to UtilsJsonK.getMoshi().adapter(NtripCasterParams::class.java).toJson(caster)))
            showDialog(dialog, activity)
        }
    }
}
