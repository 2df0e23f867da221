package app

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import com.dradenia.android.sensors.R

class RadarSensor(device: SensorDevice) : BleSensor(device) {

    init {
        // Sensor settings are enabled as soon as the sensor is created.
        device.settings().setEnabled(true)
    }

    /**
     * Shared with the parser, which writes into it; it is read back right after each handle call.
     */
    private val contract = LiveValue()
    private var lastState = ThreatLevel.NO
    private val contractCharHandler = RadarParser(contract)
    override fun getCharacteristics(): Array<GattProfiles.Characteristic> {
        return arrayOf(GattProfiles.Characteristic.GARMIN_VARIA)
    }

    override fun onCharacteristic(ch: BluetoothGattCharacteristic): Boolean {
        // check
        if (ch.uuid == GattProfiles.Characteristic.GARMIN_VARIA.uuid()) {
            // parse on handler
            contractCharHandler.handle(ch)

            // check if has new state value
            val currState = (contract.get() as RadarState?)?.threatLevel() ?: ThreatLevel.NO
            // Relies on ThreatLevel declaration order; alerts sound only on a rise, so a repeated
            // level or a drop from HIGH to LOW stays silent.
            if (currState.ordinal > lastState.ordinal) {
                // increased alert
                when (currState) {
                    ThreatLevel.LOW -> playAlert(
                        currState,
                        getAlertSettings().isLowSoundEnabled(),
                        getAlertSettings().isLowVibrationEnabled()
                    )
                    ThreatLevel.HIGH -> playAlert(
                        currState,
                        getAlertSettings().isHighSoundEnabled(),
                        getAlertSettings().isHighVibrationEnabled()
                    )
                    else -> {}
                }
            } else if (currState == ThreatLevel.NO && lastState != ThreatLevel.NO) {
                playAlert(
                    currState,
                    getAlertSettings().isClearSoundEnabled(),
                    false
                )
            }

            // remember last status
            lastState = currState
            return true
        }

        // Other characteristics are reported as not handled.
        return false
    }

    /**
     * Make an alert with new data.
     */
    private fun playAlert(value: ThreatLevel, sound: Boolean, vibration: Boolean) {
        // check if can play alert or not
        if (!getAlertSettings().isAlertEnabled()) {
            return
        }

        // play sound
        if (sound) {
            when (value) {
                ThreatLevel.LOW ->
                    SoundPlayer.play(R.raw.radar_low_threat)
                ThreatLevel.HIGH ->
                    SoundPlayer.play(R.raw.radar_high_threat)
                ThreatLevel.NO ->
                    SoundPlayer.play(R.raw.radar_all_clear)
                else -> {}
            }
        }

        // play vibration
        if (vibration) {
            DeviceScreenController.get().vibrate(
                ActivityTracker.getCurrent() as Activity,
                DeviceScreenController.VibrationType.DEFAULT
            )
        }
    }

    override fun getSensorData(): Array<SensorData<*>> {
        // The radar exposes no sensor data fields.
        return arrayOf()
    }

    class Handler(device: SensorDevice) : SensorHandler(device)
}
