/*
 * Dialog fragment that edits a radar sensor's name and five threat-alert flags. show creates the
 * dialog and sets sensorId before showing it. onCreateView then finds the sensor in
 * SensorStorage.radars by that ID, loads its current values into the views and wires the positive
 * button. Pressing that button copies the view values back onto the sensor and stores it only
 * while the storage still holds it.
 */
package o

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.sensors.R

/**
 * Dialog which allows configuration of given Garmin Varia sensor.
 */
internal class RadarSettingsDialog : BaseDialogFragment() {

    /** Helper variable for simple save/load sensor ID. */
    private var sensorId: Long by Complete<Long>()

    /**
     * Throws InvalidParameterException when no radar has the stored ID, for example if it was
     * removed before the dialog view was built.
     */
    override fun onCreateView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // get sensor
        val sensor = SensorStorage.radars.find(sensorId)
                ?: throw InvalidParameterException("Unable to find sensor " + sensorId)

        // create basic structure - header
        val v = View.inflate(requireContext(), R.layout.sensor_settings_garmin_varia, null)
        val headerView = v.findViewById<ListItemView>(R.id.liv_header)
        headerView.setIcon(sensor.accessor().getIcon())
        headerView.setTextPrim(R.string.settings)

        // name
        val editTextName = v.findViewById<EditText>(R.id.edit_text_name)
        editTextName.setText(sensor.getName())

        val cbTurnScreenLowThreat = v.findViewById<CheckBox>(R.id.checkbox_turn_screen_low_threat)
        cbTurnScreenLowThreat.isChecked = sensor.isTurnScreenLowThreat()

        val cbNotifyLowThreat = v.findViewById<CheckBox>(R.id.checkbox_notify_low_threat)
        cbNotifyLowThreat.isChecked = sensor.isNotifyLowThreat()

        val cbTurnScreenHighThreat = v.findViewById<CheckBox>(R.id.checkbox_turn_screen_high_threat)
        cbTurnScreenHighThreat.isChecked = sensor.isTurnScreenHighThreat()

        val cbNotifyHighThreat = v.findViewById<CheckBox>(R.id.checkbox_notify_high_threat)
        cbNotifyHighThreat.isChecked = sensor.isNotifyHighThreat()

        val cbNotifyThreatCleared = v.findViewById<CheckBox>(R.id.checkbox_notify_clear)
        cbNotifyThreatCleared.isChecked = sensor.isNotifyClear()

        // last thing - buttons
        val buttonPanel = v.findViewById<ButtonPanel>(R.id.panel_buttons)
        buttonPanel.setCloseAfter { closeDialog() }
        // The name is reassigned only when the edited text differs, while all five flags are
        // always written from their checkboxes.
        buttonPanel.setButton(DialogInterface.BUTTON_POSITIVE, R.string.set) { _: Int ->
            if (sensor.getName() != editTextName.getText().toString()) {
                sensor.setName(editTextName.getText().toString())
            }

            sensor.setTurnScreenLowThreat(cbTurnScreenLowThreat.isChecked)
            sensor.setNotifyLowThreat(cbNotifyLowThreat.isChecked)
            sensor.setTurnScreenHighThreat(cbTurnScreenHighThreat.isChecked)
            sensor.setNotifyHighThreat(cbNotifyHighThreat.isChecked)
            sensor.setNotifyClear(cbNotifyThreatCleared.isChecked)

            // Changes are persisted only if the sensor is still in storage, using save followed by
            // update; otherwise the edits stay on the in-memory object.
            if (SensorStorage.radars.exists(sensor)) {
                SensorStorage.radars.save(sensor)
                SensorStorage.radars.update(sensor)
            }
            true
        }

        return v
    }

    companion object {

        /**
         * JvmField exposes Complete's argument key as a plain static field for Java callers.
         */
        @JvmField
        val ARGUMENT_CODE = Complete.ARGUMENT_CODE

        /**
         * Show settings dialog.
         *
         * @param fm host of the dialog
         * @param sensor given sensor
         */
        fun show(
                fm: BaseActivity,
                sensor: RadarSensorItem
        ) {
            val dialog = RadarSettingsDialog()
            // Must be set before FragmentUtils.show, because onCreateView looks the sensor up by
            // this ID.
            dialog.sensorId = sensor.getId()
            FragmentUtils.show(fm, dialog, "DIALOG_TAG_SENSOR_SETTINGS_DIALOG")
        }
    }
}
