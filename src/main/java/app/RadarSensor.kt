/*
 * Watches the GARMIN_VARIA characteristic, hands each packet to RadarParser and reads the
 * resulting threat level back from the shared LiveValue. The new level is compared with the one
 * from the previous packet. A rise to LOW or HIGH plays that level's alert, and a return to NO
 * plays the all-clear, with the settings deciding sound and vibration.
 */
package app

import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import com.dradenia.android.sensors.R
import o.DeviceScreenController
import o.MeasurementType
import o.SensorHandlerBase
import o.SoundPlayer

class RadarSensor(device: SensorContext) : SensorHandlerBase(device) {

    init {
        // Runs at construction, before the fields below are initialised, so notifications start
        // enabled.
        settings().notifyEnabled = true
    }

    private val contract = LiveValue(RadarState(0, emptyList()))
    /**
     * Starting at NO makes the first packet that reports LOW or HIGH raise an alert.
     */
    private var lastState = ThreatLevel.NO
    private val contractCharHandler = RadarParser(contract)
    override fun measurementTypes(): Array<MeasurementType> {
        return arrayOf(MeasurementType.GARMIN_VARIA)
    }

    override fun handleCharacteristic(ch: BluetoothGattCharacteristic): Boolean {
        // check
        if (ch.uuid == MeasurementType.GARMIN_VARIA.uuid()) {
            // parse on handler
            contractCharHandler.handle(ch)

            // check if has new state value
            val currState = (contract.current() as RadarState?)?.threatLevel() ?: ThreatLevel.NO
            // Alerts fire only when the ordinal goes up. Repeating the same level is silent, and
            // so is dropping to any level other than NO.
            if (currState.ordinal > lastState.ordinal) {
                // increased alert
                when (currState) {
                    ThreatLevel.LOW -> playAlert(
                        currState,
                        settings().lowNotify,
                        settings().getLowScreenOn()
                    )
                    ThreatLevel.HIGH -> playAlert(
                        currState,
                        settings().highNotify,
                        settings().getHighScreenOn()
                    )
                    else -> {}
                }
            } else if (currState == ThreatLevel.NO && lastState != ThreatLevel.NO) {
                // Clearing to NO from any other level plays the all-clear according to
                // clearNotify, and never vibrates.
                playAlert(
                    currState,
                    settings().clearNotify,
                    false
                )
            }

            // remember last status
            lastState = currState
            // True tells the caller this characteristic was consumed; any other UUID falls through
            // to false.
            return true
        }

        return false
    }

    /**
     * Make an alert with new data.
     */
    private fun playAlert(value: ThreatLevel, sound: Boolean, vibration: Boolean) {
        // check if can play alert or not
        if (!settings().notifyEnabled) {
            // notifyEnabled gates both sound and vibration, whatever the per-level settings say.
            return
        }

        // play sound
        if (sound) {
            when (value) {
                ThreatLevel.LOW ->
                    SoundPlayer.playSound(R.raw.radar_low_threat)
                ThreatLevel.HIGH ->
                    SoundPlayer.playSound(R.raw.radar_high_threat)
                ThreatLevel.NO ->
                    SoundPlayer.playSound(R.raw.radar_all_clear)
                else -> {}
            }
        }

        // play vibration
        if (vibration) {
            // The vibration is tied to whatever activity ActivityTracker reports as current.
            DeviceScreenController.get().vibrate(
                ActivityTracker.getCurrent() as Activity,
                DeviceScreenController.VibrationType.DEFAULT
            )
        }
    }

    /**
     * No sensor properties are exposed, and data leaves only through the alerts.
     */
    override fun supportedStates(): Array<SensorProperty<*>> {
        return arrayOf()
    }

    abstract class Handler(host: SensorHost) : SensorHandler(host)
}
