package o

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Preference for automatic turning off of GPS.
 * @constructor Creates a new instance of the GpsSleepPref object
 */
class GpsSleepPref : BasePreference(R.string.pref_gps_sleep_allow, R.string.pref_gps_sleep_allow_desc, "PREF_GPS_AUTO_OFF") {

    // boolean value indicating if we want to enable this feature
    var allowAutoOff: Boolean = false
        private set

    // length of the pause that we will allow
    var pauseLength = 60
        private set

    // minimal accuracy for GPS to record point
    var minAccuracy = 100.0f
        private set

    /**
     * The dialog accepts only 15 or more.
     */
    var maxSearchTime = 60
        private set

    /**
     * When true, isAutoOffActive does not check the licence.
     */
    var keepEnabled = true
        private set

    init {
        // The initial flag passes through the same demo-mode filter as the loaded one.
        setAllowAutoOff(PreferenceStore.instance.isGpsAutoOffAllowed())
    }

    /**
     * Most important method for setting "allow auto off". This method is safe for all setting, as it
     * tries to understand with app can allow. Eg. in demo modes, this feature can't be enabled.
     * @param flag true/false for setting to feature
     */
    private fun setAllowAutoOff(flag: Boolean) {
        // do not allow auto off in demo mode
        allowAutoOff = if (AppFlags.isDemo) {
            false
        } else {
            flag
        }
    }

    override fun load(store: PreferenceStore) {
        // Each key defaults to the current field value, so a missing key keeps the default. The
        // flag goes through setAllowAutoOff, so a stored true is still dropped in demo mode.
        setAllowAutoOff(store.readValue("KEY_B_GPS_SLEEP_ALLOW", allowAutoOff))
        pauseLength = NumberParser.parseInt(store.readValue("KEY_S_GPS_SLEEP_LENGTH", pauseLength.toString()))
        minAccuracy = NumberParser.parseFloat(store.readValue("KEY_S_GPS_SLEEP_MIN_ACCURACY", minAccuracy.toString()))
        maxSearchTime = NumberParser.parseInt(store.readValue("KEY_S_GPS_SLEEP_MAX_TIME_SEARCH", maxSearchTime.toString()))
        keepEnabled = store.readValue("KEY_B_GPS_SLEEP_KEEP_ENABLED", keepEnabled)
    }

    override fun save(store: PreferenceStore) {
        // These keys and the string formats must match load, because numbers are stored as text
        // and parsed back.
        store.writeValue("KEY_B_GPS_SLEEP_ALLOW", allowAutoOff)
        store.writeValue("KEY_S_GPS_SLEEP_LENGTH", pauseLength.toString())
        store.writeValue("KEY_S_GPS_SLEEP_MIN_ACCURACY", minAccuracy.toString())
        store.writeValue("KEY_S_GPS_SLEEP_MAX_TIME_SEARCH", maxSearchTime.toString())
        store.writeValue("KEY_B_GPS_SLEEP_KEEP_ENABLED", keepEnabled)
    }

    override fun createFactory(host: PrefHost): PrefDialogFactory<*> {
        return Factory()
    }

    override fun onGpsSettingsChanged() {
        GpsSourceManager.instance.onGpsSettingsChanged()
    }

    override fun getSummary(): CharSequence {
        // check if we have on/off state
        var result = ""
        // The summary is empty when auto off is not allowed.
        if (allowAutoOff) {
            result = Strings.getString(R.string.enabled)
        }
        return result
    }

    /**
     * Check if GPS auto off is currently active.
     * @return current state
     */
    fun isAutoOffActive(): Boolean {
        // A pause length of zero or less disables the feature even when it is allowed. With
        // keepEnabled set, the licence state is ignored.
        if (!allowAutoOff || pauseLength <= 0) {
            return false
        }
        if (keepEnabled) {
            return true
        }
        return !Licence.status.isEnabled
    }

    /**
     * Factory class that creates the edit dialog for this preference.
     */
    class Factory : PrefDialogFactory<GpsSleepPref>() {

        override fun create(savedInstanceState: Bundle?, pref: GpsSleepPref): PrefDialog {
            // inflate view & holder
            val view = View.inflate(context, R.layout.pref_gps_auto_off, null)
            val holder = DialogViewHolder(view)

            // inflate views
            val vPauseLength = view.findViewById(R.id.edit_text_pause_length) as NumberEditText
            val vMinAccuracy = view.findViewById(R.id.edit_text_min_accuracy) as NumberEditText
            val vMaxSearchTime = view.findViewById(R.id.edit_text_max_search_time) as NumberEditText
            val vKeepEnabled = view.findViewById(R.id.checkbox_keep_enabled) as CheckBox
            val vKeepEnabledHelp = view.findViewById(R.id.text_view_keep_enabled_help) as TextView
            holder.setup()

            // register for enabling views by checkbox changes
            holder.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // All inputs, including the keep-enabled help text, follow the auto-off
                    // checkbox.
                    vPauseLength.isEnabled = isChecked
                    vMinAccuracy.isEnabled = isChecked
                    vMaxSearchTime.isEnabled = isChecked
                    vKeepEnabled.isEnabled = isChecked
                    vKeepEnabledHelp.isEnabled = isChecked
                }
            })

            // bind values
            TextBinder.bind(vPauseLength, pref.pauseLength, DisplayFormatter.instance.integerLocale(), -1)
            TextBinder.bind(vMinAccuracy, pref.minAccuracy, DisplayFormatter.instance.decimalLocale(), -1)
            TextBinder.bind(vMaxSearchTime, pref.maxSearchTime, DisplayFormatter.instance.integerLocale(), -1)
            vKeepEnabled.isChecked = pref.keepEnabled

            // set state twice, so the listener always updates the views
            holder.isAutoOffChecked = !pref.allowAutoOff
            holder.isAutoOffChecked = pref.allowAutoOff

            // finally create dialog
            val builder = PrefDialog.Builder(context, true)
            builder.setTitle(R.string.pref_gps_sleep_allow,
                    R.drawable.ic_gps_auto_off)
            builder.setView(view, true)
            builder.setPositiveButton(R.string.set) { dialog, view, action ->

                // check input values
                val valLength = DisplayFormatter.instance.parse(vPauseLength.getTextValue(),
                        DisplayFormatter.instance.integerLocale()) { it >= 10.0 }
                // The bounds are 10 for pause length, 1 for accuracy and 15 for search time. They
                // are checked even while the auto-off checkbox is unchecked and the fields are
                // disabled, so a bad value in a disabled field still blocks saving.
                if (!DoubleChecks.isValid(valLength)) {
                    return@setPositiveButton false
                }

                // minimal accuracy
                val valMinAcc = DisplayFormatter.instance.parse(vMinAccuracy.getTextValue(),
                        DisplayFormatter.instance.decimalLocale()) { it >= 1.0 }
                if (!DoubleChecks.isValid(valMinAcc)) {
                    return@setPositiveButton false
                }

                // max search time
                val valTimeSearch = DisplayFormatter.instance.parse(vMaxSearchTime.getTextValue(),
                        DisplayFormatter.instance.integerLocale()) { it >= 15.0 }
                if (!DoubleChecks.isValid(valTimeSearch)) {
                    return@setPositiveButton false
                }

                // all checked, save data
                pref.setAllowAutoOff(holder.isAutoOffChecked)
                // The parsed double is truncated, not rounded. For example, 12.7 becomes 12.
                pref.pauseLength = valLength.toInt()
                pref.minAccuracy = valMinAcc.toFloat()
                pref.maxSearchTime = valTimeSearch.toInt()
                pref.keepEnabled = vKeepEnabled.isChecked

                // save data and close
                dismiss()
                return@setPositiveButton true
            }
            builder.setNegativeButton(R.string.cancel, PrefDialog.ACTION_CLOSE)
            return builder.build()
        }
    }
}
