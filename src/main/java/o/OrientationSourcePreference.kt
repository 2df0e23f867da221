/*
 * Stores and edits how orientation is obtained: summary labels mode 0 as hardware sensor, 1 as GPS
 * and 2 as auto-change with a speed threshold. loadPrefs and savePrefs persist the mode and
 * threshold, and the nested dialog writes both back onto this preference object. When
 * EnvironmentSensors reports no sensors, currentSource and the summary fall back to GPS, and the
 * dialog refuses to open.
 */
package o

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.dradenia.locus.core.R

class OrientationSourcePreference : PreferenceItem(
    R.string.pref_sensors_orient_source, R.string.pref_sensors_orient_source_desc, "KEY_DIA_ORIENT_SOURCE") {

    /**
     * Defaults to 2 (auto-change). The dialog also uses this value as a radio-group index, with
     * buttons added in the order hardware, GPS, auto.
     */
    private var sourceMode = 2
    /**
     * Starts from the default string resource. The private setter leaves loadPrefs and the nested
     * dialog as the only writers.
     */
    var autoChangeSpeed = NumberParser.parseDouble(ResourceUtils.get(R.string.DEFAULT_ORIENT_SOURCE_AUTO_CHANGE_VALUE))
        private set

    init {
        prefs = PrefsStore.current.prefs()
    }

    val currentSource: Int
        get() {
            return if (EnvironmentSensors.isAvailable()) {
                this.sourceMode
            } else {
                // Reported regardless of the stored mode, so a saved mode 0 or 2 reads as 1 on
                // devices without sensors.
                1 // only GPS
            }
        }

    val isOrientationSensorRequired: Boolean
        get() {
            if (EnvironmentSensors.isAvailable()) {
                // True for hardware and auto-change modes; GPS mode, or no sensors at all, gives
                // false.
                if (sourceMode == 0 || sourceMode == 2) {
                    return true
                }
            }
            return false
        }

    protected override fun loadPrefs(prefs: PrefsStore) {
        // The current value serves as the default, so a missing key keeps 2. The stored object is
        // cast to Number before toInt.
        this.sourceMode = (prefs.getValue("KEY_I_ORIENT_SOURCE", this.sourceMode) as Number).toInt()
        // The speed is persisted as a string and parsed back here. The default is the current
        // value converted to text.
        this.autoChangeSpeed = NumberParser.parseDouble(prefs.getValue(ResourceUtils.get(R.string.KEY_S_ORIENT_SOURCE_AUTO_CHANGE_VALUE), this.autoChangeSpeed.toString()))
    }

    protected override fun savePrefs(prefs: PrefsStore) {
        prefs.putValue("KEY_I_ORIENT_SOURCE", this.sourceMode)
        prefs.putValue(ResourceUtils.get(R.string.KEY_S_ORIENT_SOURCE_AUTO_CHANGE_VALUE), java.lang.String.valueOf(this.autoChangeSpeed))
    }

    override fun onStop() {
        SensorOrientation.getController().close()
    }

    protected override fun createDialog(params: PrefContext): PrefDialog<*> {
        return OrientationDialog()
    }

    override fun getSummary(): CharSequence {
        val result: CharSequence
        // Repeats the currentSource fallback, so the summary shows GPS whenever sensors are
        // missing.
        val currentSource = if (EnvironmentSensors.isAvailable()) this.sourceMode else 1
        if (currentSource == 0) {
            result = ResourceUtils.get(R.string.pref_sensors_orient_hardware)
        } else if (currentSource == 1) {
            result = ResourceUtils.get(R.string.pref_sensors_orient_gps)
        } else if (currentSource == 2) {
            result = ResourceUtils.get(R.string.pref_sensors_orient_auto_change) + ", " + DisplayFormatter.speedUnit().format(this.autoChangeSpeed)
        } else {
            // Only reached if a loaded mode falls outside 0 to 2.
            result = ""
        }
        return result
    }

    class OrientationDialog : PrefDialog<OrientationSourcePreference>() {

        protected override fun buildDialog(savedInstanceState: Bundle?,
                                           pref: OrientationSourcePreference): DialogHost? {

            if (!EnvironmentSensors.isAvailable()) {
                Notifier.show(R.string.pref_sensors_orient_not_available)
                // Returning null means no dialog is built; the user sees only the notice.
                return null
            }

            // inflate basic view
            val view = View.inflate(this.getDialogContext(),
                R.layout.pref_orientation_source, null)

            // orientation source selection
            val rbOrientHardware = view.findViewById<RadioButton>(R.id.radio_button_orient_hardware)
            val rbOrientGps = view.findViewById<RadioButton>(R.id.radio_button_orient_gps)
            val rbOrientAuto = view.findViewById<RadioButton>(R.id.radio_button_orient_auto_change)
            val rbGroup = GeomTypeGroup()
            rbGroup.addButton(rbOrientHardware)
            rbGroup.addButton(rbOrientGps)
            rbGroup.addButton(rbOrientAuto)

            // speed to change source
            val vSpeed = view.findViewById<EditText>(R.id.edit_text_speed)
            // The speed field is editable only while the auto-change button is selected.
            rbGroup.setOnSelected { v -> vSpeed.setEnabled(v === rbOrientAuto) }
            rbGroup.select(pref.sourceMode)
            DisplayFormatter.formatSpeed(vSpeed, pref.autoChangeSpeed,
                DisplayFormatter.speedUnit(), R.string.pref_sensors_orient_auto_change)

            // build dialog
            val builder = DialogHost.Builder(this.getDialogContext(), true)
            builder.setPosition(DialogHost.Position.MIDDLE)
            builder.setIcon(pref.title(), R.drawable.ic_compass)
            builder.setView(view, true)
            builder.setPositiveButton(R.string.set) { dialog, clickedView, which ->
                val speed: Double
                if (vSpeed.isEnabled()) {
                    // An enabled field must hold a speed above 0. If the parse is invalid, the
                    // handler returns false and the dialog stays open.
                    speed = DisplayFormatter.parseSpeed(vSpeed, DisplayFormatter.speedUnit(), { v -> v > 0.0 })
                    if (!DoubleChecks.isValid(speed)) {
                        return@setPositiveButton false
                    }
                } else {
                    // Parsed without a validator; the result is stored even though hardware and
                    // GPS modes do not show it.
                    speed = DisplayFormatter.parseSpeed(vSpeed, DisplayFormatter.speedUnit())
                }

                // The button order 0, 1, 2 maps the selection straight back to the mode numbers.
                pref.sourceMode = rbGroup.selectedIndex()
                pref.autoChangeSpeed = speed

                // The dialog is dismissed explicitly before the handler returns true.
                this@OrientationDialog.dismiss()
                true
            }
            builder.setNegativeButton(R.string.cancel, DialogHost.CANCEL_LISTENER)
            return builder.build()
        }
    }

    companion object
}
