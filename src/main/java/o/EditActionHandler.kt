package o

import app.SensorInfo
import com.dradenia.android.sensors.view.SensorSettingsDialog

/**
 * Opens the settings of one device (SensorSettingsDialog) over the fragment's activity.
 */
internal class EditActionHandler(
    private val fragment: CorrectionInfo,
    private val device: SensorInfo
) : () -> Unit {

    override fun invoke() {
        SensorSettingsDialog.show(fragment.requireMainActivity(), device)
    }
}
